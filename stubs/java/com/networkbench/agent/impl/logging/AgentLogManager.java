// Stand-in for the APM agent's AgentLogManager: hands out the agent's one log.
package com.networkbench.agent.impl.logging;

public class AgentLogManager {
    private static final AgentLog log = new AgentLog();

    public static AgentLog getAgentLog() {
        return log;
    }
}
