/*
 * Checked exception with an optional message, plus a static helper that logs a method name at
 * error level under a tag and then prints the given exception's stack trace.
 */
package com.torverel.installer.common;

import com.torverel.installer.util.LogUtil;

public class AppException extends Exception {
	private static final long serialVersionUID = -1861646018931011260L;

	public AppException() {
		super();
	}

	public AppException(String message) {
		super(message);
	}

	public static void printException(String methodName, String tag, Exception exception) {
		LogUtil.printLog(LogUtil.ELogLevel.ERROR, tag,
				methodName);
		exception.printStackTrace();
	}
}
