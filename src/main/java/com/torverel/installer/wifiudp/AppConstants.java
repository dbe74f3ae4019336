package com.torverel.installer.wifiudp;

import java.util.HashMap;
import java.util.Map;

public class AppConstants {
    /** The device (inverter behind the WiFi module): Modbus 502/9998, UDP 8089, HTTP 80. Setting -Ddevice.host. */
    public static String wifiHost = System.getProperty("device.host", "11.11.11.1");
    public static String loggerHost = System.getProperty("logger.host", "203.0.113.1");

    /** Firmware packages (zip) on the external storage, relative to its root. */
    public static final String SD_FILES_DIRECTORY_NAME = "torverel";
    /** Where the packages are unzipped (FilesListActivity serves <root>/sun/<zip base>/). */
    public static final String SD_FILES_DIRECTORY_NAMESUN = "sun";
    /** Upgrade logs, in the app's private data directory. */
    public static final String SD_LOGS_PRIVATE_DIRECTORY_NAME = "logs";
    public static final String LOCAL_HARDWARE_FILE_SUFFIX = ".zip";

    /** Selected package name -> uploaded yet. */
    public static Map<String, Boolean> UPLOAD_FILES = new HashMap<String, Boolean>();

    public static void setFilesUploadSuccess(String fileName) {
        UPLOAD_FILES.put(fileName, true);
    }

    public static boolean ifAllUploadSuccess() {
        for (Boolean done : UPLOAD_FILES.values()) {
            if (!done) {
                return false;
            }
        }
        return true;
    }
}
