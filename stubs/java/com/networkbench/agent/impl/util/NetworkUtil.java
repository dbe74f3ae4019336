// Stand-in for the APM agent's NetworkUtil: the active network's type and name from ConnectivityManager.
package com.networkbench.agent.impl.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * ConnectivityManager.TYPE_* (TYPE_WIFI = 1, TYPE_MOBILE = 0), -1 with no active network.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? -1 : info.getType();
    }

    /**
     * "WIFI", "MOBILE", ... ; "" with no active network.
     */
    public static String getNetworkName(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? "" : info.getTypeName();
    }
}
