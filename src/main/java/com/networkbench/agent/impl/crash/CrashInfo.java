/*
 * Turns a crashed thread and its throwable into a short reason, a "class.method:line" location and
 * a formatted stack trace. The constructor logs device details and the throwable. It then fills
 * the reason and the location from the first frame of the direct cause, or of the throwable itself
 * when it has no cause. A later getLocation call with a package prefix repeats the search and
 * overwrites the stored location.
 */
package com.networkbench.agent.impl.crash;

import android.os.Build;
import android.util.Log;

public class CrashInfo {
    private static final String TAG = "Gm"
            + CrashInfo.class.getSimpleName();

    private Thread thread;
    private Throwable throwable;

    private String reason = null;
    private String location = null;
    /**
     * Stays -1 until a frame is found; a found frame can still give a negative value, which
     * StackTraceElement uses for an unknown line or a native method.
     */
    private int lineNumber = -1;

    public CrashInfo(Thread thread, Throwable throwable) {
        this.thread = thread;
        this.throwable = throwable;
        collectInfo();
    }

    private void collectInfo() {
        Log.d(TAG, deviceInfo());

        Log.d(TAG, thread.getClass().getName(), throwable);
        reason = describe(throwable);
        findCrashLocation(null);
    }

    private String describe(Throwable t) {
        if (t == null) {
            return null;
        }

        return t.toString();
    }

    private void findCrashLocation(String packagePrefix) {

        if (throwable == null)
            return;
        Throwable cause = throwable.getCause();
        if (cause == null) {
            cause = throwable;
        }
        StackTraceElement[] frames = cause.getStackTrace();
        // With no frames, location stays null and getLocation returns "null:-1".
        if ((frames == null) || (frames.length < 1))
            return;
        try {
            for (int i = 0; i < frames.length; i++) {
                StackTraceElement e = frames[i];
                // A null prefix takes the very first frame; otherwise the first frame whose class
                // name starts with the prefix wins.
                if (packagePrefix == null) {
                    setCrashLocation(e);
                    break;
                }
                if (e.getClassName().startsWith(packagePrefix)) {
                    setCrashLocation(e);
                    break;
                }
            }
            // If no frame matched, the location from an earlier search is kept unless its line is
            // negative, in which case the top frame is used.
            if ((packagePrefix != null) && (lineNumber < 0))
                setCrashLocation(frames[0]);
        } catch (Exception e) {
            Log.w(TAG, "Failed to determined the crash method ... "
                    + e.toString());
        }
    }

    private void setCrashLocation(StackTraceElement frame) {
        lineNumber = frame.getLineNumber();
        location = (frame.getClassName() + "." + frame.getMethodName());
    }

    public String getReason() {
        return reason;
    }

    public String getLocation() {
        return getLocation(null);
    }

    public String getLocation(String projectRootPackage) {
        if (projectRootPackage != null)
            findCrashLocation(projectRootPackage);
        return location + ":" + lineNumber;
    }

    public StringBuilder buildStackTrace(int maxLevels) {
        if (maxLevels > 0) {
            return buildTopStackTrace(maxLevels);
        }
        // A maxLevels of zero or less prints the whole chain: the walk starts at the direct cause,
        // or at the throwable itself, and follows getCause to the end, with each level headed
        // "Caused by:".
        StringBuilder sb = new StringBuilder(getReason() + "\n");
        Throwable cause = throwable.getCause();
        if (cause == null) {
            cause = throwable;
        }

        while (cause != null) {
            sb.append("Caused by: " + cause.toString() + "\n");
            StackTraceElement[] frames = cause.getStackTrace();
            for (int i = 0; i < frames.length; i++) {
                sb.append("  at " + frames[i] + "\n");
            }
            cause = cause.getCause();
        }
        return sb;
    }

    private StringBuilder buildTopStackTrace(int maxLevels) {
        StringBuilder sb = new StringBuilder(getReason() + "\n");
        Throwable cause = throwable.getCause();
        if (cause == null) {
            cause = throwable;
        }
        StackTraceElement[] frames = cause.getStackTrace();
        // Clamps the count, so maxLevels 10 on a 4-frame trace prints 4 lines.
        if (maxLevels > frames.length) {
            maxLevels = frames.length;
        }
        for (int i = 0; i < maxLevels; i++) {
            sb.append("at " + frames[i] + "\n");
        }
        return sb;
    }

    private static String deviceInfo() {
        return deviceInfo(", ");
    }

    /**
     * The separator follows each value, so the text ends with it, as in "Carrier: <brand>, Model:
     * <model>, Firmware: <release>, ".
     */
    private static String deviceInfo(String separator) {
        return String.format("Carrier: %s" + "Model: %s" + "Firmware: %s",
                new Object[] { Build.BRAND + separator,
                        Build.MODEL + separator, Build.VERSION.RELEASE + separator });
    }

}
