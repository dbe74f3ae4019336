/*
 * An Activity binds through LocalBinder and calls startServer with a handler, a folder and a port.
 * A background thread accepts connections and starts one thread per client, each running serve.
 * stopServer closes the listening socket, and the closed socket ends the accept loop. startServer,
 * stopServer and isRunning are synchronized on the service, so only one of them changes
 * serverSocket at a time.
 */
package com.torverel.installer.activity.installer;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * Local HTTP/1.0 file server from which the device fetches the unzipped upgrade files:
 * GET /<file> answers 200 with the file under documentRoot, anything else 404. Each request is
 * reported to the handler given to startServer as a message whose data holds "msg".
 */
public class ServerService extends Service {
    private static final String TAG = "ServerService";
    private final IBinder mBinder = new LocalBinder();
    /**
     * Null while not listening; each startServer replaces it.
     */
    private ServerSocket serverSocket;

    public class LocalBinder extends Binder {
        /**
         * Package-private, so only classes in this package can reach the service through the
         * binder.
         */
        ServerService getService() {
            return ServerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Closing the socket here frees the port when the service is destroyed.
        stopServer();
        super.onDestroy();
    }

    public synchronized void startServer(final Handler handler, final String documentRoot, int port) {
        // A restart closes the previous listener first, so at most one port is open.
        stopServer();
        try {
            serverSocket = new ServerSocket();
            // Must be set before bind; it lets a restart bind the same port while old connections
            // still linger.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(port));
        } catch (IOException e) {
            Log.e(TAG, "cannot listen on " + port, e);
            // After a failure isRunning returns false, and the caller learns of it only from the
            // log.
            serverSocket = null;
            return;
        }
        // The accept loop watches its own local copy, so it still ends once that socket is closed,
        // even after the field has been nulled or replaced.
        final ServerSocket listener = serverSocket;
        Log.v(TAG, "serving " + documentRoot + " on " + port);
        new Thread() {
            public void run() {
                // accept throws once the socket is closed, the catch swallows that, and this
                // condition then ends the loop.
                while (!listener.isClosed()) {
                    try {
                        final Socket client = listener.accept();
                        new Thread() {
                            public void run() {
                                serve(client, handler, documentRoot);
                            }
                        }.start();
                    } catch (IOException e) {
                        // closed by stopServer
                    }
                }
            }
        }.start();
    }

    private void serve(Socket client, Handler handler, String documentRoot) {
        String report;
        try {
            // A client that sends nothing fails after 15 s with an IOException and is reported as
            // an error, instead of holding its thread forever.
            client.setSoTimeout(15000);
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
            String request = in.readLine();
            // Headers are read up to the blank line and discarded before any reply is written.
            for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
                // headers are not used
            }
            // "GET /fw.bin HTTP/1.0" splits into [GET, /fw.bin, HTTP/1.0], so the file is
            // documentRoot/fw.bin. Any other method, or an empty request, leaves file null.
            String[] parts = request == null ? new String[0] : request.split(" ");
            File file = null;
            if (parts.length >= 2 && parts[0].equals("GET")) {
                String name = URLDecoder.decode(parts[1], "UTF-8");
                // A decoded name containing ".." gets no file and so is answered 404.
                if (!name.contains("..")) {
                    file = new File(documentRoot, name);
                }
            }
            OutputStream out = client.getOutputStream();
            // isFile is false for directories as well as for missing paths, and both get 404.
            if (file != null && file.isFile()) {
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: "
                        + file.length() + "\r\n\r\n").getBytes("ISO-8859-1"));
                InputStream fin = new FileInputStream(file);
                byte[] buf = new byte[8192];
                // Content-Length comes from file.length(), and the body is copied in 8 KB chunks.
                for (int n = fin.read(buf); n > 0; n = fin.read(buf)) {
                    out.write(buf, 0, n);
                }
                fin.close();
                report = request + " 200";
            } else {
                out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
                report = request + " 404";
            }
            out.flush();
        } catch (IOException e) {
            // An IOException replaces the report, and the finally block still closes the client.
            report = "error: " + e;
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.v(TAG, report);
        // The report is sent after the socket is closed, under the Bundle key "msg".
        if (handler != null) {
            Message msg = handler.obtainMessage();
            Bundle data = new Bundle();
            data.putString("msg", report);
            msg.setData(data);
            msg.sendToTarget();
        }
    }

    public synchronized void stopServer() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            serverSocket = null;
        }
    }

    public synchronized boolean isRunning() {
        return serverSocket != null && !serverSocket.isClosed();
    }

    /**
     * Only writes the message to the log.
     */
    public void updateNotifiction(String message) {
        Log.v(TAG, "status: " + message);
    }
}
