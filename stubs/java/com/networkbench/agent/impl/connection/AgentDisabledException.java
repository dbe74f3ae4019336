// Stand-in for the APM agent's AgentDisabledException: the collector switched the agent off.
package com.networkbench.agent.impl.connection;

public class AgentDisabledException extends Exception {
}
