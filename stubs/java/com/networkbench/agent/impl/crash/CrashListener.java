// Stand-in for the APM agent's CrashListener: told of an uncaught exception (timestamp in seconds).
package com.networkbench.agent.impl.crash;

public interface CrashListener {
    void onCrash(Thread thread, Throwable throwable, long timestamp);
}
