// Stand-in for the APM agent's ConfigurationException: no collector host is known yet.
package com.networkbench.agent.impl.connection;

public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }
}
