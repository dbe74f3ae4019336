// Stand-in for the APM agent's CollectorClient: posts JSON bodies to the collector by HttpURLConnection.
package com.networkbench.agent.impl.util;

import android.content.Context;
import android.util.Log;

import com.networkbench.agent.impl.connection.CollectorConnection;
import com.networkbench.agent.impl.connection.DeviceIdException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CollectorClient {
    /** Scheme and host of the collector ("https://host"), set once the redirect lookup succeeded. */
    public static String redirectHost;
    public static boolean https = true;

    private static final CollectorClient instance = new CollectorClient();

    public enum RequestType {
        initMobileApp, uploadMobileData
    }

    public static CollectorClient getInstance(Context context) {
        return instance;
    }

    public static boolean useHttps() {
        return https;
    }

    /**
     * Posts body (none if null) to url, up to tries times; returns the reply of the first 200.
     */
    public String request(Context context, int tries, String url, String body) throws HttpException {
        HttpException failure = new HttpException("no request made", 0);
        for (int i = 0; i < tries; i++) {
            try {
                return post(url, body);
            } catch (IOException e) {
                failure = new HttpException(e.toString(), 0);
            } catch (HttpException e) {
                failure = e;
            }
        }
        throw failure;
    }

    /**
     * Posts body to redirectHost/<type>[?token=<token>]; returns the reply, or null if the collector
     * could not be reached or did not answer 200. A 403 means the collector refuses the device id.
     */
    public String send(Context context, RequestType type, String token, String body) throws DeviceIdException {
        try {
            String url = redirectHost + "/" + type.name();
            if (token != null) {
                url += "?token=" + URLEncoder.encode(token, "UTF-8");
            }
            return post(url, body);
        } catch (HttpException e) {
            if (e.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new DeviceIdException(e.getMessage());
            }
            Log.w("NBSAgent", type + ": " + e.getMessage());
        } catch (IOException e) {
            Log.w("NBSAgent", type + ": " + e);
        }
        return null;
    }

    static String post(String url, String body) throws IOException, HttpException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            if (CollectorConnection.userAgent != null) {
                connection.setRequestProperty("User-Agent", CollectorConnection.userAgent);
            }
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            if (body != null) {
                out.write(body.getBytes("UTF-8"));
            }
            out.close();
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpException("HTTP " + status + " from " + url, status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
