/*
 * Runs the version check off the main thread. doInBackground posts a JSON body with service, os,
 * syscode and appkey to the service path under the base URL, reads the body on a 200 reply and
 * parses it with UpdateVersion.createUpdateVersion. Any exception, any other status or an
 * unparseable body leaves the result null. onPostExecute then runs on the UI thread, sending a
 * non-null result to onSuccess and a null one to onFailed.
 */
package com.elmelin.util.appupdate;

import android.os.AsyncTask;

import com.elmelin.util.AppUpdate;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class AppUpdateAsync extends AsyncTask<Void, Void, UpdateVersion> {
    private ContextManager manager;
    private String url;
    private String syscode;
    private String appkey;
    private AppUpdate.Listener listener;

    public AppUpdateAsync(ContextManager manager, String url, String syscode, String appkey, AppUpdate.Listener listener) {
        this.manager = manager;
        this.url = url;
        this.syscode = syscode;
        this.appkey = appkey;
        this.listener = listener;
    }

    @Override
    protected UpdateVersion doInBackground(Void... voids) {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        UpdateVersion updateVersion = null;
        try {
            // The path is appended directly, so the base URL should not end with a slash.
            URL serviceUrl = new URL(url + "/sungws/AppService");
            urlConnection = (HttpURLConnection) serviceUrl.openConnection();
            urlConnection.setRequestMethod("POST");
            // Connecting and reading each get a 15-second limit; hitting either throws, is
            // swallowed below and ends in onFailed.
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-type", "application/json");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("service", "upgrade");
            jsonObject.put("os", "1");
            jsonObject.put("syscode", syscode);
            jsonObject.put("appkey", appkey);

            // The body is encoded as UTF-8, and closing the writer finishes the request before the
            // response code is read.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
            writer.write(jsonObject.toString());
            writer.flush();
            writer.close();

            // Any status other than 200, for example 500, returns null without reading the body.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = urlConnection.getInputStream();
                int len = 0;
                byte[] data = new byte[1024];
                StringBuilder sb = new StringBuilder();
                // Chunks of up to 1024 bytes are appended until read returns -1 at the end of the
                // stream.
                while ((len = inputStream.read(data)) != -1) {
                    String s = new String(data, 0, len);
                    sb.append(s);
                }
                updateVersion = UpdateVersion.createUpdateVersion(sb.toString());
            }

        } catch (Exception e) {
        } finally {
            // The stream is closed and the connection released whether parsing succeeded or threw.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return updateVersion;
    }

    @Override
    protected void onPostExecute(UpdateVersion updateVersion) {
        super.onPostExecute(updateVersion);
        // With no listener the result is dropped; otherwise exactly one callback runs.
        if ((updateVersion != null) && (listener != null))
            listener.onSuccess(updateVersion);
        else if (listener != null)
            listener.onFailed();
    }
}
