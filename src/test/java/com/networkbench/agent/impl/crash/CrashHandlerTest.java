/*
 * Drives one uncaught exception through the registered crash handler and checks three results: the
 * replacement collector had exactly one diagnostics request by the time the earlier default
 * handler ran, that request carries the app key, the exception text and a stack frame from this
 * test, and exactly one crashInstance record sits in the app's cache directory. The test changes
 * process-wide statics (the default handler, the agent's context and key, the collector redirect),
 * so tearDown puts each back for later tests.
 */
package com.networkbench.agent.impl.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.networkbench.agent.impl.AgentImpl;
import com.networkbench.agent.impl.util.CollectorClient;
import com.torverel.stub.collector.CollectorServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** An uncaught exception reported to the collector's replacement and stored as a crash record. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    /**
     * Captured when the test object is built, before the test installs its own handler, so
     * tearDown can restore whatever handler was in place.
     */
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(before);
        AgentImpl.getInstance().context = null;
        AgentImpl.getInstance().appKey = null;
        CollectorClient.redirectHost = null;
    }

    @Test
    public void anUncaughtExceptionIsStoredAndSentAndHandedOn() throws Exception {
        // Port 0 lets the system pick a free port, and the key is the same one given to the agent
        // below.
        CollectorServer collector = CollectorServer.start(0, "installer-apm");
        CollectorClient.redirectHost = collector.url();
        Context context = RuntimeEnvironment.getApplication();
        AgentImpl.getInstance().context = context;
        AgentImpl.getInstance().appKey = "installer-apm";
        // One-element arrays let the handler lambda store values that the test thread reads after
        // join.
        Throwable[] handedOn = new Throwable[1];
        int[] sentBefore = new int[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            handedOn[0] = e;
            // Counts the collector's requests at the moment the chain reaches this handler; the
            // later check for 1 shows the report went out before the exception was handed on, not
            // after.
            sentBefore[0] = collector.received().size();
        });
        CrashHandler.register(new CrashReporter());

        Thread reader = new Thread(() -> {
            throw new IllegalStateException("reply too short");
        });
        reader.start();
        // join waits for the thread to die, which includes the handler chain, and makes the
        // handler's writes visible before the asserts read them.
        reader.join();

        assertEquals("reply too short", handedOn[0].getMessage());
        assertEquals(1, sentBefore[0]);
        String kept = collector.received().get(0);
        assertTrue(kept, kept.startsWith("/mobileDiagnosticsData installer-apm: [{\"timestamp\":"));
        assertTrue(kept, kept.contains("\"message\":\"java.lang.IllegalStateException: reply too short\""));
        assertTrue(kept, kept.contains("at com.networkbench.agent.impl.crash.CrashHandlerTest.lambda"));
        // Only files named crashInstance.* are counted, so other cache files do not affect the
        // expected count of one.
        File[] records = context.getCacheDir().listFiles((dir, name) -> name.startsWith("crashInstance."));
        assertEquals(1, records.length);
        collector.stop();
    }
}
