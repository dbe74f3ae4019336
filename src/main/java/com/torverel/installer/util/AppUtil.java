package com.torverel.installer.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

    /**
     * versionName of this app's package, or "" if it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Unsigned big-endian 16-bit value of a register's two bytes, e.g. (0x07, 0xE3) gives 2019.
     */
    public static int doubleByteToInt(byte hi, byte lo) {
        return ((hi & 0xFF) << 8) | (lo & 0xFF);
    }
}
