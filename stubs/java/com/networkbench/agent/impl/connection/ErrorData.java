// Stand-in for the APM agent's ErrorData: one error (time in ms and message).
package com.networkbench.agent.impl.connection;

import java.util.Arrays;
import java.util.Collection;

public class ErrorData {
    private final long time = System.currentTimeMillis();
    private final String message;

    public ErrorData(String message) {
        this.message = message;
    }

    public Collection<Object> toJsonList() {
        return Arrays.<Object>asList(time, message);
    }
}
