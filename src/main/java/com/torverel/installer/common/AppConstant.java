/*
 * Holds values the whole app reads and writes through public static fields: marker names used when
 * an app's name, package or version can't be read, shared date formats, runtime flags, and
 * builders for preference keys. Each key builder appends the version name from AppUtil, so a value
 * stored under one version name is not found once the version name changes. The flags are plain
 * mutable statics, so every part of the process sees the same values.
 */
package com.torverel.installer.common;

import android.content.Context;

import com.torverel.installer.util.AppUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class AppConstant {
	
	public static String APP_NAME = "SolarInfoHome";
	
	public static String APP_NAME_UNKNOWN = "appNameUnknown";
	
	public static String PACKAGE_UNKNOWN = "packageUnknown";
	
	public static String VERSION_NAME_UNKNOWN = "versionNameUnknown";
	
	/**
	 * -1 marks a version code that could not be read.
	 */
	public static int VERSION_CODE_UNKNOWN = -1;

	public static boolean PAUSE_FLAG=true;
	
	public static boolean REQUEST_FLAG=true;
	
	public static int requestNum = 3;
	
	/**
	 * Example: a version name of 1.2 gives the key isFirstUse1.2.
	 */
	public static String getIsFirstUseConstant(Context context) {
		return "isFirstUse" + AppUtil.getVersionName(context);
	}

	public static String getIsRememberUsername(Context context) {
		return "isRememberUsername" + AppUtil.getVersionName(context);

	}

	public static String getIsRememberPassword(Context context) {
		return "isRememberPassword" + AppUtil.getVersionName(context);
	}

	public static String getLoginedNames(Context context) {
		return "loginedNames" + AppUtil.getVersionName(context);
	}

	/**
	 * Eight digits, year then month then day with no separators, so four-digit-year values sort as
	 * text in date order.
	 */
	public static final DateFormat DATEFORMAT = new SimpleDateFormat("yyyyMMdd");

	
	public static final DateFormat DAYDATEFORMAT_YY_MM_DD = new SimpleDateFormat("yyyy-MM-dd");
	public static final DateFormat YEAR_FORMAT = new SimpleDateFormat("yyyy");
	public static final DateFormat MONTH_FORMAT = new SimpleDateFormat("MM");
	public static final DateFormat MONTHFORMAT = new SimpleDateFormat("yyyy-MM");
	public static final DateFormat MONTHTITLEFORMAT = new SimpleDateFormat("yyyy/MM");
	
	//标记是否进行过配置逆变器这一步
	public static Boolean IfConfigInverter = false;
	
	public static Boolean IfExistAccount = false;
	
	public static int[] ecDeviceTypes = {256,263,264,265,266,267,268,269,281,282};

	public static Boolean WifStop = true;

	public static String DEMO_USERNAME = "demo";
	public static String DEMO_PASSWORD = "123456";

	public static String LOCAL_WIFI_SSID_PREFIX = "SG";
	public static String DEVICE_SN_KEY = "deviceSn";
	public static String DEVICE_PASSWORD_KEY = "devicePassword";

	public static String FUNCTION_RETURN_SUCCESS = "true";

	public static String FAULT_STRING_PREFIX = "gz_sm_";

	public static String FROM_ACTIVITY = "from_activity";

	public static String TEST_SOCKET = "testsocket";

	public static Integer DAY_CHART_START_TIME = 3;
	public static Integer DAY_CHART_END_TIME = 22;

	public static String MainTabKey = "maintab";
	public static String MainTabValue = "maintab";

}
