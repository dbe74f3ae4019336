// Stand-in for the APM agent's DeviceDescriptor: the supertype of the device description.
package com.networkbench.agent.impl.connection;

public class DeviceDescriptor {
}
