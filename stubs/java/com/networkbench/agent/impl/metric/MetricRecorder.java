// Stand-in for the APM agent's MetricRecorder: logs each named measurement (ms).
package com.networkbench.agent.impl.metric;

import com.networkbench.agent.impl.logging.AgentLogManager;

public class MetricRecorder {
    private static final MetricRecorder instance = new MetricRecorder();

    public static MetricRecorder getInstance() {
        return instance;
    }

    public void record(String name, long value) {
        AgentLogManager.getAgentLog().debug(name + ": " + value);
    }
}
