// Stand-in for the APM agent's InvalidResponseException: the collector's reply could not be read.
package com.networkbench.agent.impl.connection;

public class InvalidResponseException extends Exception {
    public InvalidResponseException(String message) {
        super(message);
    }

    public InvalidResponseException(Throwable cause) {
        super(cause);
    }
}
