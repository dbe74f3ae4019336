// Stand-in for the APM agent's NetworkException: the collector could not be reached.
package com.networkbench.agent.impl.connection;

public class NetworkException extends Exception {
    public NetworkException(String message) {
        super(message);
    }
}
