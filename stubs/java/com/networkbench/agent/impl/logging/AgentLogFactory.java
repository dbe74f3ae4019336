// Stand-in for the APM agent's AgentLogFactory: the same log as AgentLogManager's.
package com.networkbench.agent.impl.logging;

public class AgentLogFactory {
    public static AgentLog getLog() {
        return AgentLogManager.getAgentLog();
    }
}
