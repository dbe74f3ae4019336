package com.elmelin.util.appupdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;

public class AppUpdateUtil {
    static String getAppName(Context context) {
        return context.getString(context.getApplicationInfo().labelRes);
    }

    static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    static String getAppInstalledVersion(Context context) {
        String version = "0.0.0.0";
        try {
            version = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static Integer getAppInstalledVersionCode(Context context) {
        // The fallback of 0 means any positive server version code counts as newer.
        Integer version = 0;
        try {
            version =
                    context.getPackageManager().getPackageInfo(
                            context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * True when the string holds a digit anywhere: "v2" is true, "beta" is false.
     */
    static Boolean isStringAVersion(String s) {
        return s.matches(".*\\d+.*");
    }

    static Boolean isStringAnUrl(String s) {
        try {
            new URL(s);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    public static void intentToUpdate(Context context, UpdateVersion updateVersion) {
        // Nothing is launched without a context or a version.
        if (context == null || updateVersion == null)
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows starting from a non-Activity context such as the one in ContextManager.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A store link alone is not enough; without one of these packages the web link is used
        // instead.
        if ((updateVersion.getAppStoreUrl() != null)
                && (
                isPackageInstalled(context, "com.android.vending")// Google 应用市场
                        || isPackageInstalled(context, "com.google.market")// Google 应用市场
                        || isPackageInstalled(context, "com.tencent.android.qqdownloader"))) {// 应用宝
            intent.setData(updateVersion.getAppStoreUrl());
        } else if (updateVersion.getUrl() != null) {
            intent.setData(updateVersion.getUrl());
        } else {
            // Fallback when the server gave neither a usable store link nor a web link.
            intent.setData(Uri.parse(System.getProperty("update.download", "https://file.vendor.example/app_page/html/vendor/download.html")));
        }

        if (intent.getData() != null)
            context.startActivity(intent);
    }

    //判断是否安装某个App
    static boolean isPackageInstalled(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for an absent package, which turns into
        // false.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * False when there is no ConnectivityManager or no active connected network.
     */
    static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            return ni != null && ni.isConnected();
        } else {
            return false;
        }
    }
}
