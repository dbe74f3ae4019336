/*
 * Plain GET helpers over HttpURLConnection, plus one Apache DefaultHttpClient request to a fixed
 * address whose response is discarded. connect returns a response body as text, and
 * downloadBitmapToStream hands back the open stream. readInputStream is the line reader used by
 * connect. The Log calls resolve to this package's Log class, which returns at once.
 */
package com.torverel.installer.bankhttp.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class HttpClient {

	public void apacheConnect(){
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String url = "http://www.portal.example/app/loginvalid?username=demo&password=<password>";
		HttpGet httpGet = new HttpGet(url);
		try {
			httpClient.execute(httpGet);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the live stream on 200 and leaves closing it to the caller. Any other code or any
	 * exception gives null. Only a 15 s connect timeout is set.
	 */
	public InputStream downloadBitmapToStream(String urlStr) {
		InputStream inputStream;  
		try {
			Log.d("connect", "urlStr," + urlStr);
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(15000);
			conn.setDoInput(true);
			conn.connect();
			int code = conn.getResponseCode();
			Log.d("", "response code," + code);
			if (code == 200) {
				inputStream = conn.getInputStream();
			}else {
				inputStream = null;
			}
		} catch (Exception e) {
			inputStream = null;
			e.printStackTrace();
		}

		return inputStream;
	}

	/**
	 * Uses a 5 s connect timeout and a 10 s read timeout. Codes other than 200 and 400 return
	 * null. Exceptions are rethrown after the finally block has closed any stream that was opened.
	 */
	public String connect(String urlStr) throws Exception {
		String result = "";
		InputStream inputStream = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			conn.connect();
			int code = conn.getResponseCode();
			if (code == 200 || code == 400) {
				// A 400 answer's body comes on the error stream.
				inputStream = code == 200 ? conn.getInputStream() : conn.getErrorStream();
				result = readInputStream(inputStream);
			} else {
				return null;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return result;

	}

	/**
	 * Joins lines without separators and returns null if reading fails.
	 */
	private String readInputStream(InputStream inputStream) {
		try {
			BufferedReader br = new BufferedReader(
					new InputStreamReader(inputStream));
			String line;
			StringBuffer result = new StringBuffer(0);
			while ((line = br.readLine()) != null) {
				result.append(line);
			}
			return result.toString();
		} catch (Exception e) {

		}
		return null;
	}

}
