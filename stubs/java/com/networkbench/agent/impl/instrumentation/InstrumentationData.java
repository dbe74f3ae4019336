// Stand-in for the APM agent's InstrumentationData: app and environment values by name (see DeviceInformation.create).
package com.networkbench.agent.impl.instrumentation;

import java.util.HashMap;

public class InstrumentationData {
    private final HashMap<String, String> appInfo = new HashMap<String, String>();
    private final HashMap<String, String> envInfo = new HashMap<String, String>();

    public HashMap<String, String> getAppInfo() {
        return appInfo;
    }

    public HashMap<String, String> getEnvInfo() {
        return envInfo;
    }
}
