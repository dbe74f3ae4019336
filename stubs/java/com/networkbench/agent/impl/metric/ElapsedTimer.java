// Stand-in for the APM agent's ElapsedTimer: milliseconds since start().
package com.networkbench.agent.impl.metric;

public class ElapsedTimer {
    private long startTime = System.currentTimeMillis();

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public long elapsed() {
        return System.currentTimeMillis() - startTime;
    }
}
