// Stand-in for the APM agent's DeviceIdException: the collector rejected the stored device id.
package com.networkbench.agent.impl.connection;

public class DeviceIdException extends Exception {
    public DeviceIdException(String message) {
        super(message);
    }
}
