// Stand-in for the APM agent's HttpException: a collector request that got no 200 reply (status 0: no reply).
package com.networkbench.agent.impl.util;

public class HttpException extends Exception {
    private final int statusCode;

    public HttpException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
