// Stand-in for the APM agent's TransactionData: one timed action (start and finish time, ms).
package com.networkbench.agent.impl.connection;

import java.util.Arrays;
import java.util.Collection;

public class TransactionData {
    private final long startTime = System.currentTimeMillis();
    private long finishTime;

    public long getStartTime() {
        return startTime;
    }

    /**
     * 0 while the action is not finished.
     */
    public long getFinishTime() {
        return finishTime;
    }

    public void finish() {
        finishTime = System.currentTimeMillis();
    }

    public Collection<Long> toJsonList() {
        return Arrays.asList(startTime, finishTime);
    }
}
