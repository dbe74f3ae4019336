// Stand-in for Realtek's SimpleConfig library: keeps the Wi-Fi profile it is given but sends nothing by radio, so no device ever joins and no station is reported.
package com.realtek.simpleconfiglib;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

public class SCLibrary {
	private static final String TAG = "SCLibrary";

	/** Send timing of a run; read when a run starts. */
	public static int ProfileSendTimeMillis = 60000;
	public static int ProfileSendTimeIntervalMs = 50;
	public static int PacketSendTimeIntervalMs = 0;
	public static int EachPacketSendCounts = 1;

	/** Gets what=0 when a device confirms and what=-1 on failure; this stand-in sends neither. */
	public Handler TreadMsgHandler;

	private WifiManager wifiManager;
	private String defaultPin, pin, ssid, password;
	private int ip;
	private String profile;

	public void rtk_sc_init() {
		rtk_sc_reset();
	}

	public void rtk_sc_exit() {
		rtk_sc_stop();
	}

	/** Clears the profile settings of the last run. */
	public void rtk_sc_reset() {
		defaultPin = null;
		pin = null;
		ssid = null;
		password = null;
		ip = 0;
		profile = null;
	}

	public void rtk_sc_set_default_pin(String pin) {
		defaultPin = pin;
	}

	public void rtk_sc_set_pin(String pin) {
		this.pin = pin;
	}

	public void rtk_sc_set_ssid(String ssid) {
		this.ssid = ssid;
	}

	public void rtk_sc_set_password(String password) {
		this.password = password;
	}

	/** The phone's own IPv4 address as WifiInfo gives it. */
	public void rtk_sc_set_ip(int ip) {
		this.ip = ip;
	}

	public void rtk_sc_build_profile() {
		profile = "ssid=" + ssid + " password=" + (password == null ? "" : "*") + " pin="
				+ (pin != null ? pin : defaultPin) + " ip=" + (ip & 0xff) + "." + (ip >> 8 & 0xff) + "."
				+ (ip >> 16 & 0xff) + "." + (ip >>> 24);
	}

	public void rtk_sc_start() {
		Log.i(TAG, "profile kept, not sent (no radio): " + profile + " for " + ProfileSendTimeMillis + " ms every "
				+ ProfileSendTimeIntervalMs + " ms");
	}

	/** Nothing is being sent, so there is nothing to stop. */
	public void rtk_sc_stop() {
	}

	/** No device hears this stand-in, so none has joined. */
	public int rtk_sc_get_connected_sta_num() {
		return 0;
	}

	/** Adds one map ("MAC", "Name", "IP") per joined device: none here. */
	public void rtk_sc_get_connected_sta_info(List<HashMap<String, Object>> list) {
	}

	public void WifiInit(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void WifiOpen() {
		wifiManager.setWifiEnabled(true);
	}

	public String WifiGetMacStr() {
		return wifiManager.getConnectionInfo().getMacAddress();
	}

	public int WifiGetIpInt() {
		return wifiManager.getConnectionInfo().getIpAddress();
	}
}
