/*
 * Gates Android logcat output and appends timestamped lines to a daily text file under the app's
 * external data folder. Whether anything prints is decided once, when the class loads, by whether
 * the EnableLog file exists, and every printLog overload checks that flag. File logging goes
 * through the getInstance singleton: addLog gets the day's file from checkLogFileIsExist, which
 * uses isLogExist to decide whether to create it.
 */
package com.torverel.installer.util;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {

	private static final String LOG_SWITCH_FILE_PATH = PathUtil.SDCARD_DATA_PATH
			+ "/EnableLog";
	private static final String LOG_SAVE_PATH = PathUtil.SDCARD_DATA_PATH
			+ "/logs/";
	private static boolean log_switch = true;
	public static enum ELogLevel {
		VERBOSE, DEBUG, INFO, WARN, ERROR;
	}
	private static LogUtil mSelf = null;
	/**
	 * Runs once per process, so creating or deleting EnableLog later has no effect until the class
	 * loads again; the true initializer above is always overwritten here.
	 */
	static
	{
		File file = new File(LOG_SWITCH_FILE_PATH);
		if (file.exists()){
			log_switch = true;
		}else {
			log_switch = false;
		}
	}
	public static LogUtil getInstance() {
		if (null == mSelf) {
			mSelf = new LogUtil();
		}

		return mSelf;
	}

	public static boolean isLogEnable(){
		return log_switch;
	}

	public static void printLog(String tag, String msgInfo) {
		if (log_switch) {
			Log.d(tag, msgInfo);
		}
	}

	public static void printLog(String tag, String msgInfo, Throwable throwable) {
		if (log_switch) {
			Log.w(tag, throwable);
		}
	}

	public static void printLog(String tag, Throwable throwable) {
		if (log_switch) {
			Log.w(tag, throwable);
		}
	}

	public static void printLog(ELogLevel eLogLevel, String tag, String msgInfo) {
		if (!log_switch) {
			return;
		}
		switch (eLogLevel) {
		case VERBOSE:
			Log.v(tag, msgInfo);
			break;
		case DEBUG:
			Log.d(tag, msgInfo);
			break;
		case INFO:
			Log.i(tag, msgInfo);
			break;
		case WARN:
			Log.w(tag, msgInfo);
			break;
		case ERROR:
			Log.e(tag, msgInfo);
			break;
		default:
			break;
		}
	}

	public static String getExceptionStackTrace(Throwable ex) {
		if (null != ex) {
			StringWriter wr = new StringWriter();
			ex.printStackTrace(new PrintWriter(wr));
			return wr.toString();
		}
		return "";
	}

	/**
	 * Appends one line of date, tab, message and CRLF, encoded as GBK. Nothing is written unless
	 * the logs directory already exists, and open or write errors go to printLog instead of being
	 * thrown.
	 */
	public void addLog(String log) {
		File path = new File(LOG_SAVE_PATH);
		boolean pathExist = path.exists();
		if (!pathExist) {
			return;
		}
		FileOutputStream fStream = null;
		File logFile = checkLogFileIsExist();
		try {
			fStream = new FileOutputStream(logFile, true);
			String dateStr = new Date().toLocaleString();
			fStream.write((dateStr + "\t" + log).getBytes("gbk"));
			fStream.write("\r\n".getBytes("gbk"));

		} catch (FileNotFoundException e) {
			printLog("iHouPkClient", e);
		} catch (IOException e) {
			printLog("iHouPkClient", e);
		} finally {
			if (null != fStream) {
				try {
					fStream.close();
				} catch (IOException e) {
					printLog("iHouPkClient", e);
				}
			}
		}

	}

	/**
	 * Returns null when external storage is not mounted. Otherwise it makes the logs directory if
	 * needed and returns the file named by the yyyy-MM-dd pattern plus ".txt", creating it empty
	 * if no such file is listed.
	 */
	private File checkLogFileIsExist() {
		if (!PathUtil.checkSDCardStatus()) {
			return null;
		}
		File path = new File(LOG_SAVE_PATH);
		boolean pathExist = path.exists();
		if (!pathExist) {
			path.mkdirs();
		}
		String fileName = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

		File logFile = new File(LOG_SAVE_PATH + fileName + ".txt");
		boolean isLogExist = isLogExist(logFile);
		if (!isLogExist) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				printLog("iHouPkClient", e);
			}
		}
		return logFile;
	}

	/**
	 * Listed names are trimmed and compared ignoring case, so a file whose name differs only in
	 * case counts as present.
	 */
	private boolean isLogExist(File logFile) {
		File folder = new File(LOG_SAVE_PATH);
		File[] files = folder.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().trim()
					.equalsIgnoreCase(logFile.getName())) {
				return true;
			}
		}
		return false;
	}
}
