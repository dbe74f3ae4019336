/*
 * Holds the external-storage paths the app writes to and creates them on demand. LogUtil builds
 * its paths from SDCARD_DATA_PATH.
 */
package com.torverel.installer.util;

import android.os.Environment;

import com.torverel.installer.common.AppConstant;

import java.io.File;

public class PathUtil {

	public static final String SDCARD_DATA_PATH = Environment
			.getExternalStorageDirectory() + "/" + AppConstant.APP_NAME;
	public static final String APK_DOWNLOAD_PATH = SDCARD_DATA_PATH
			+ "/ApkDownload/";

	private static PathUtil mInstance = null;

	public static PathUtil getInstance() {
		if (null == mInstance) {
			mInstance = new PathUtil();
		}
		return mInstance;
	}

	/**
	 * True only when the storage state equals MEDIA_MOUNTED; LogUtil skips file logging otherwise.
	 */
	public static boolean checkSDCardStatus() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	public void checkPath() {
		checkDirExists(SDCARD_DATA_PATH);
		checkDirExists(APK_DOWNLOAD_PATH);
	}

	private void checkDirExists(String path) {
		File pathFile = new File(path);
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}
	}

}
