// Stand-in for the APM agent's AgentConfig: the app's key and names, and this device read from Build.
package com.networkbench.agent.impl.connection;

import android.os.Build;

public class AgentConfig {
    public String appKey;
    public String appName;
    public String appVersion;
    public String appBuild;
    public String deviceId;
    public SizeType sizeType = SizeType.NORMAL;

    public String getAppKey() {
        return appKey;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppBuild() {
        return appBuild;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public SizeType getSizeType() {
        return sizeType;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
