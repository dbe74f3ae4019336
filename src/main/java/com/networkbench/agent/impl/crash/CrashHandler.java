/*
 * Installs one process-wide uncaught-exception handler that passes each crash to every registered
 * listener and then to the default handler that was in place before. register installs the handler
 * on first use and adds the listener. The static listener set and the saved previous handler are
 * shared by all callers, and the handler reads both when a thread dies.
 */
package com.networkbench.agent.impl.crash;

import android.util.Log;

import com.networkbench.agent.impl.logging.AgentLog;
import com.networkbench.agent.impl.logging.AgentLogFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class CrashHandler {
    private static final String TAG = "Gm"
            + CrashHandler.class.getSimpleName();
    /**
     * A HashSet, so registering the same listener twice leaves a single entry.
     */
    private static HashSet<CrashListener> listeners = new HashSet<CrashListener>();
    private static Thread.UncaughtExceptionHandler defaultHandler;
    private static final AgentLog logger = AgentLogFactory.getLog();
    static public void register(CrashListener crashListener) {
        install();
        if (crashListener != null)
            listeners.add(crashListener);
    }
    
    static private void install() {
        Thread.UncaughtExceptionHandler currentHandler =Thread
                .getDefaultUncaughtExceptionHandler();
        // Skipping the install when our handler is already the default keeps defaultHandler from
        // pointing at itself, which would make the chained call at the end recurse without end.
        if ((currentHandler != null)
                && (currentHandler instanceof CrashHandler.UncaughtHandler)) {
            Log.d(TAG, "The UEM crash handler is already registered");
            return;
        }
        defaultHandler = currentHandler;
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.UncaughtHandler.getInstance());
        Log.d(TAG, "Registered UEM crash handler");
    }
    
    static private class UncaughtHandler implements Thread.UncaughtExceptionHandler {
        private static UncaughtHandler INSTANCE = new UncaughtHandler();

        static UncaughtHandler getInstance() {
            return INSTANCE;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            final long timestamp = System.currentTimeMillis();
            try {
                String threadInfo = threadInfo(thread);
                Log.d(TAG, "Uncaught exception occurred for " + threadInfo);
                if (!listeners.isEmpty()) {
                    Iterator<CrashListener> iterator = listeners.iterator();
                    // Converts to whole seconds by truncation, so 5,999 ms becomes 5, and every
                    // listener receives the same value.
                    long ts = TimeUnit.SECONDS.convert(timestamp,
                            TimeUnit.MILLISECONDS);
                    while (iterator.hasNext()) {
                        CrashListener crashListener = iterator
                                .next();
                        // Each listener runs in its own try block, so a throwing listener does not
                        // stop the later listeners or the previous handler.
                        try {
                            crashListener.onCrash(thread, ex, ts);

                        } catch (Throwable e) {
                            Log.e(TAG, "Failed to process an uncaught exception by "
                                    + crashListener.toString(), e);
                        }
                    }
                }
                // hand the crash on to the handler that was installed before
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, ex);
                }
            } catch (Throwable e) {
                Log.e(TAG, "Failed to process a crash.", e);
            }
        }
    }
    
    /**
     * Produces, for example, "java.lang.Thread[name=main, id=1, pid=1234]", where the pid is that
     * of the current process.
     */
    static private String threadInfo(Thread thread) {
        return thread.getClass().getName() + "[name=" + thread.getName()
                + ", id=" + thread.getId() + ", pid="
                + android.os.Process.myPid() + "]";
    }

}
