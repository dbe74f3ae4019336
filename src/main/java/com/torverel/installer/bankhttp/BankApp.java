/*
 * Application subclass that keeps process-wide state in static fields and wraps a private
 * SharedPreferences file named "bank_app_config" with string and boolean get, store and delete
 * helpers. onCreate must run before any helper is used: it sets Instance, opens the preferences,
 * creates the Bgservice and builds DATA_LAN. The static helpers read manager with no null check.
 * checkStoreTimeRefresh builds on getStoreValue and treats a stored millisecond timestamp as a
 * ten-minute freshness marker.
 */
package com.torverel.installer.bankhttp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;

import com.torverel.home.R;
import com.torverel.installer.Bgservice.Bgservice;
import com.torverel.installer.bankhttp.model.DataService;

public class BankApp extends Application{
    public static BankApp Instance;
    public static Bgservice bgserver;
    private static SharedPreferences manager;
    public static String superPwd = "<super-password>";
    public static String DATA_LAN;
    private static final int StardardDesity = 160;//160dpi
    public static final DataService dataServices = new DataService();
    public DisplayMetrics metrics;
    public static final int TEN_MIN = 10 * 60 * 1000;
    /**
     * Scales by 240/160 with integer division, so w=101 gives 303/2 = 151.
     */
    public static  int get160DesityTo240Px(int w){
        return (3*w)/2;
    }
    /**
     * A missing key returns "" rather than null.
     */
    public static String getStoreValue(String keyName)
    {
        Log.v("keyName",keyName);
        if(manager.contains(keyName))
        {
            return manager.getString(keyName, "");
        }
        return "";
    }
    //储存设置信息到本地
	public static void storeValue(String keyName,String retStr)
    {
        SharedPreferences.Editor editor = manager.edit();
        // Prefixing "" stores a null retStr as the text "null".
        editor.putString(keyName, ""+retStr);
        // commit writes synchronously before it returns.
        editor.commit();
    }
	public static void storeValue(String keyName,boolean isCheck)
    {
        SharedPreferences.Editor editor = manager.edit();
        editor.putBoolean(keyName, isCheck);
        editor.commit();
    }

    /**
     * An absent key reads as false.
     */
    public static boolean getBoolean(String keyName){
        return manager.getBoolean(keyName, false);
    }
	public static void deleteValue(String keyName)
    {
        SharedPreferences.Editor editor = manager.edit();
        editor.remove(keyName);
        editor.commit();
    }
	/**
	 * Expects the key to hold milliseconds as decimal text. It returns true when the key is
	 * missing or the value is at least TEN_MIN (600000) old: stored 1000000 with now at 1600000
	 * gives exactly 600000, so true. Non-numeric text makes Long.parseLong throw
	 * NumberFormatException.
	 */
	public static boolean checkStoreTimeRefresh(String keyName){
       long now = System.currentTimeMillis();
       String value =  getStoreValue(keyName);
        if(value.equals(""))
             return true;
       if(now - Long.parseLong(value) >= TEN_MIN){
           return true;
       }
        return false;
    }
    @Override
    public void onCreate() {
        Log.v("onCreate","onCreate");
        super.onCreate();
        Instance = this;
        manager = Instance.getSharedPreferences("bank_app_config", Context.MODE_PRIVATE);
        Log.v("manager",manager+"");
        bgserver = new Bgservice();
        DATA_LAN = "&lan=" + getResources().getString(R.string.country_suffix);
    }
    public DisplayMetrics getMetrics() {
        return metrics;
    }

    public void setMetrics(DisplayMetrics metrics) {
        this.metrics = metrics;
    }
}
