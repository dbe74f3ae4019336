// Stand-in for the APM agent's DeviceBlockedException: the collector refused this device.
package com.networkbench.agent.impl.connection;

public class DeviceBlockedException extends Exception {
    public DeviceBlockedException(String message) {
        super(message);
    }
}
