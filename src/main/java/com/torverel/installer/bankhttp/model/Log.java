/*
 * No-op logging facade with Android-style d, i, e and v methods. hasRelease is a true compile-time
 * constant, so every method returns immediately and each message is discarded.
 */
package com.torverel.installer.bankhttp.model;

/**
 * 日志管理工具
 * 
 */
public final class Log {

	public final static boolean hasRelease = true;

	public static void d(String tag,
			String msg) {
		if (hasRelease) {// 现网无日志
			return;
		}
	}

	public static void i(String tag, String msg) {
		if (hasRelease) {// 现网无日志
			return;
		}
	}

	public static void e(String tag,
			String msg) {
		if (hasRelease) {// 现网无日志
			return;
		}
	}

	public static void v(String tag,
			String msg) {
		if (hasRelease) {// 现网无日志
			return;
		}
	}

	private Log() {
		//工具类显式提供私有构造函数
	}
	
}
