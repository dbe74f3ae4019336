// Stand-in for the APM agent's ServerException: the collector answered with a server error.
package com.networkbench.agent.impl.connection;

public class ServerException extends Exception {
    public ServerException(String message) {
        super(message);
    }
}
