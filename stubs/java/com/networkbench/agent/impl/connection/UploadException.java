// Stand-in for the APM agent's UploadException: the collector refused an upload.
package com.networkbench.agent.impl.connection;

public class UploadException extends Exception {
    public UploadException(String message) {
        super(message);
    }
}
