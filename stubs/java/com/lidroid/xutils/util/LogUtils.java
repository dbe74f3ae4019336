// Stand-in for xUtils 2's LogUtils: the log settings the app sets (tag prefix, info logging on or off).
package com.lidroid.xutils.util;

public class LogUtils {
	public static String customTagPrefix = "";
	public static boolean allowI = true;
}
