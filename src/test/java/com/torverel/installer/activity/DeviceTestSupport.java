package com.torverel.installer.activity;

import com.torverel.installer.Bgservice.Bgservice;
import com.torverel.stub.device.DeviceServer;

import java.io.File;

/** Starts the simulated device once for the test JVM on the device.host setting; each test gets it as loaded. */
public final class DeviceTestSupport {
    private static DeviceServer device;

    public static DeviceServer startDevice(String... dataFiles) throws Exception {
        File[] files = new File[dataFiles.length + 1];
        files[0] = new File("stubs/device/device.json");
        for (int i = 0; i < dataFiles.length; i++) {
            files[i + 1] = new File(dataFiles[i]);
        }
        if (device == null) {
            device = DeviceServer.start(System.getProperty("device.host"), files);
        } else {
            device.load(files);
        }
        Bgservice.intaddr = 0xf8;
        return device;
    }

    /** Stops the simulated device, for a test that needs none; the next startDevice starts it again. */
    public static void stopDevice() throws Exception {
        if (device != null) {
            device.close();
            device = null;
        }
    }
}
