/*
 * Helpers for small text files in the app's private files directory, all reached through
 * BankApp.Instance, so BankApp.onCreate must have run. storeFile writes one string and
 * readDataFromFile reads it back as a single line. deleteAllOverTimeFiles removes files by age and
 * deleteFileData removes one by name.
 */
package com.torverel.installer.bankhttp.model;

import android.content.Context;

import com.torverel.installer.bankhttp.BankApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * 文件工具
 *
 */
public final class FileUtils {

	public static void storeDataAsFile(String userID, String personalInfo) {
	}
	
	/**
	 * Looks up the content under the same key as the file name, and MODE_PRIVATE replaces any
	 * existing file. A missing key yields null and then a NullPointerException, which the
	 * IOException handler does not catch.
	 */
	public static void storeFile(HashMap<String, String> paramMap, String fileName) {
		//如果已经有文件了，那么先找到文件，清空文件
		OutputStream outputStream = null;   
		try {   
			outputStream =  BankApp.Instance.openFileOutput(fileName, Context.MODE_PRIVATE);   
			// getBytes uses the platform default charset, as does the InputStreamReader in
			// readDataFromFile.
			outputStream.write(paramMap.get(fileName).getBytes());   
			outputStream.flush(); 
		} catch (IOException e) {
			e.printStackTrace();
		}finally {   
			try {   
				if (outputStream != null) {   
					outputStream.close();   
				} 
			} catch (IOException e) {   
				e.printStackTrace();   
			}   
		}
	}
	
	public static void deleteAllOverTimeFiles() {
		String[] files = BankApp.Instance.fileList();
		if (files == null || files.length == 0) {
			return;
		}
		String filePath = BankApp.Instance.getFilesDir().getAbsolutePath();
		for (String fileName : files) {
			File file = new File(filePath+File.separator+fileName);
			if (file.isFile()) {
				long lastModifyTime = file.lastModified();
				long current = System.currentTimeMillis();
				long age = current - lastModifyTime;
				// One hour is 3600000 ms; the isFile check skips directories.
				if (age >= 1*60*60*1000) {
					try {    
						file.delete();    
					} catch (Exception e) {    

					} 
				}
			}
		}
	}

	public static void deleteFileData(String userID) {
		File file = BankApp.Instance.getFileStreamPath(userID);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Line breaks are dropped, so "a\nb" reads back as "ab". A missing file or a read error
	 * returns null.
	 */
	public static String readDataFromFile(String fileName) {
		InputStream input = null;
		try {
			input = BankApp.Instance.openFileInput(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(input));
			String line;
			StringBuffer content = new StringBuffer(0);
			while((line = br.readLine()) != null){
				content.append(line);
			}

			return content.toString();
		} catch (IOException e1) {
			e1.printStackTrace();
		}finally{
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

}
