package com.torverel.installer.wifiudp;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * UDP client of the WiFi module's station set-up (device host, port 8089).
 *
 * Each call sends one request datagram and waits up to 2 s for one reply (callers retry).
 * Byte 0 of request and reply is the command; replies with another command byte are skipped.
 * Byte 1 of the reply is the status, 0 = OK; anything else, a short reply or a timeout gives false.
 *
 *  cmd   call            request                   reply when OK
 *  0x01  getwificonfig   01                        01 00 + station config (159 bytes)
 *  0x02  setwificonfig   02 + station config       02 00             (store the config)
 *  0x03  readwifiap      03                        03 00 N + N x (SSID 32 bytes NUL-padded, level 1 byte 0..100 %)
 *  0x04  wifistop        04                        04 00             (station leaves its router)
 *  0x05  startconfig     05                        05 00             (station joins with the stored config)
 *  0x06  readSTATUS      06                        06 00 S           (S = 1: station joined the router, 0: not)
 *
 * Station config = g_wifistu, 159 bytes: [0] reserved, [1..32] router SSID (NUL-padded),
 * [33..125] reserved, [126] auth mode (Bgservice writes 4), [127..158] password (NUL-padded).
 * Reserved bytes are sent back as they were read.
 */
public class WifiUdp {
    private static final String TAG = "WifiUdp";
    private static final int CONFIG_LEN = 159;
    private static final int SSID_LEN = 32;

    public static byte[] g_wifistu = new byte[CONFIG_LEN];
    /** Access points found by the last readwifiap. */
    public static int g_APnum = 0;
    /** [2i] = SSID, [2i+1] = one char whose code is the signal level 0..100 %. */
    public static String[] g_strarray = new String[0];
    /** SSID the module's station is configured for (from getwificonfig). */
    public static String homeRouteName = "";

    private static DatagramSocket socket;
    private static InetSocketAddress target;

    public static synchronized void createudp(String host, int port) {
        try {
            if (socket == null) {
                socket = new DatagramSocket();
                socket.setSoTimeout(2000);
            }
            target = new InetSocketAddress(host, port);
        } catch (IOException e) {
            Log.e(TAG, "createudp", e);
        }
    }

    public static synchronized boolean getwificonfig() {
        byte[] reply = exchange(new byte[]{0x01}, 2 + CONFIG_LEN);
        if (reply == null) {
            return false;
        }
        System.arraycopy(reply, 2, g_wifistu, 0, CONFIG_LEN);
        homeRouteName = text(g_wifistu, 1, SSID_LEN);
        return true;
    }

    public static synchronized boolean setwificonfig() {
        byte[] request = new byte[1 + CONFIG_LEN];
        request[0] = 0x02;
        System.arraycopy(g_wifistu, 0, request, 1, CONFIG_LEN);
        return exchange(request, 2) != null;
    }

    public static synchronized boolean readwifiap() {
        byte[] reply = exchange(new byte[]{0x03}, 3);
        if (reply == null) {
            return false;
        }
        int n = reply[2] & 0xFF;
        if (reply.length < 3 + n * (SSID_LEN + 1)) {
            return false;
        }
        String[] list = new String[2 * n];
        for (int i = 0; i < n; i++) {
            int at = 3 + i * (SSID_LEN + 1);
            list[2 * i] = text(reply, at, SSID_LEN);
            list[2 * i + 1] = String.valueOf((char) Math.min(reply[at + SSID_LEN] & 0xFF, 100));
        }
        g_APnum = 0;
        g_strarray = list;
        g_APnum = n;
        return true;
    }

    public static synchronized boolean wifistop() {
        return exchange(new byte[]{0x04}, 2) != null;
    }

    public static synchronized boolean startconfig() {
        return exchange(new byte[]{0x05}, 2) != null;
    }

    public static synchronized boolean readSTATUS() {
        byte[] reply = exchange(new byte[]{0x06}, 3);
        return reply != null && reply[2] == 1;
    }

    /** Sends the request and returns the OK reply of at least minLen bytes, else null. */
    private static byte[] exchange(byte[] request, int minLen) {
        if (socket == null || target == null) {
            return null;
        }
        try {
            socket.send(new DatagramPacket(request, request.length, target));
            byte[] buf = new byte[2048];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            do {
                packet.setLength(buf.length);
                socket.receive(packet);
            } while (packet.getLength() < 1 || buf[0] != request[0]);
            if (packet.getLength() < minLen || buf[1] != 0) {
                return null;
            }
            return Arrays.copyOf(buf, packet.getLength());
        } catch (IOException e) {
            Log.v(TAG, "cmd " + request[0] + ": " + e);
            return null;
        }
    }

    /** NUL-terminated text in a fixed-size field. */
    private static String text(byte[] b, int off, int len) {
        int n = 0;
        while (n < len && b[off + n] != 0) {
            n++;
        }
        return new String(b, off, n);
    }
}
