// Plain simulated part of the device: the WiFi data-logger module's station set-up, as the app
// reaches it on the device host: UDP port 8089 (the datagrams written at the top of the app's
// WifiUdp) and the module's HTTP CGI pages on port 80 (scanlist, net_status, try_connect,
// parameter). It works over the "wifiModule" key of the data files: the access points that the
// module sees, the users its pages accept, its station (the network it is set to, with which
// password, and whether it joined) and its parameters, keeping what is set. Not a rebuild of the
// real module.
package com.torverel.stub.device;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

/**
 * Data: {"wifiModule": {"accessPoints": [{"ssid", "rssi" (dBm), "password" ("" = open)}…],
 * "users": {"user": "password"…}, "station": {"ssid", "password", "joined"}, "parameters": {…}}}.
 * The station joins an access point only with its password. UDP levels are 2 x (rssi + 100) %.
 */
public class WifiModule {
    private static final int CONFIG_LEN = 159;
    private final DeviceServer device;

    private WifiModule(DeviceServer device) {
        this.device = device;
    }

    public static void start(DeviceServer device) throws IOException {
        WifiModule module = new WifiModule(device);
        InetAddress host = InetAddress.getByName(device.host());
        DatagramSocket udp = new DatagramSocket(new InetSocketAddress(host, 8089));
        device.addService(udp);
        Thread serve = new Thread(() -> {
            byte[] buf = new byte[512];
            while (!udp.isClosed()) {
                try {
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    udp.receive(in);
                    byte[] reply = module.answer(Arrays.copyOf(buf, in.getLength()));
                    udp.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
                } catch (IOException e) {
                    // closed
                }
            }
        }, "device-wifi-udp");
        serve.setDaemon(true);
        serve.start();
        HttpServer http = HttpServer.create(new InetSocketAddress(host, 80), 0);
        http.createContext("/", module::page);
        http.start();
        device.addService(() -> http.stop(0));
    }

    private JsonObject module() {
        return device.data("wifiModule").getAsJsonObject();
    }

    /** The reply to one datagram of WifiUdp's exchange. */
    private byte[] answer(byte[] q) {
        synchronized (device) {
            JsonObject station = module().getAsJsonObject("station");
            switch (q.length > 0 ? q[0] : 0) {
                case 1:
                    byte[] reply = new byte[2 + CONFIG_LEN];
                    reply[0] = 1;
                    String password = station.get("password").getAsString();
                    DeviceServer.putBytes(reply, 3, 32, station.get("ssid").getAsString());
                    reply[128] = (byte) (password.isEmpty() ? 0 : 4);
                    DeviceServer.putBytes(reply, 129, 32, password);
                    return reply;
                case 2:
                    if (q.length < 1 + CONFIG_LEN) {
                        return new byte[]{2, 1};
                    }
                    station.addProperty("ssid", text(q, 2));
                    station.addProperty("password", text(q, 128));
                    station.addProperty("joined", false);
                    return new byte[]{2, 0};
                case 3:
                    byte[] list = new byte[3 + 33 * module().getAsJsonArray("accessPoints").size()];
                    list[0] = 3;
                    int at = 3;
                    for (JsonElement ap : module().getAsJsonArray("accessPoints")) {
                        DeviceServer.putBytes(list, at, 32, ap.getAsJsonObject().get("ssid").getAsString());
                        int rssi = ap.getAsJsonObject().get("rssi").getAsInt();
                        list[at + 32] = (byte) Math.max(0, Math.min(100, 2 * (rssi + 100)));
                        list[2]++;
                        at += 33;
                    }
                    return list;
                case 4:
                    station.addProperty("joined", false);
                    return new byte[]{4, 0};
                case 5:
                    join(station.get("ssid").getAsString(), station.get("password").getAsString());
                    return new byte[]{5, 0};
                case 6:
                    return new byte[]{6, 0, (byte) (station.get("joined").getAsBoolean() ? 1 : 0)};
                default:
                    return new byte[]{q.length > 0 ? q[0] : 0, 1};
            }
        }
    }

    /** The station takes ssid and password, and joins if an access point of that name has that password. */
    private void join(String ssid, String password) {
        JsonObject station = module().getAsJsonObject("station");
        station.addProperty("ssid", ssid);
        station.addProperty("password", password);
        boolean joined = false;
        for (JsonElement ap : module().getAsJsonArray("accessPoints")) {
            JsonObject point = ap.getAsJsonObject();
            joined |= point.get("ssid").getAsString().equals(ssid) && point.get("password").getAsString().equals(password);
        }
        station.addProperty("joined", joined);
        System.out.println("device: WiFi module " + (joined ? "joined " : "could not join ") + ssid);
    }

    /** One CGI page; the users of the data are checked by Basic authorization. */
    private void page(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        int status = 200;
        StringBuilder reply = new StringBuilder();
        synchronized (device) {
            JsonObject station = module().getAsJsonObject("station");
            boolean user = false;
            for (Map.Entry<String, JsonElement> u : module().getAsJsonObject("users").entrySet()) {
                String pair = u.getKey() + ":" + u.getValue().getAsString();
                user |= auth != null && auth.trim().equals("Basic "
                        + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
            }
            String path = exchange.getRequestURI().getPath();
            if (!user) {
                status = 401;
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"module\"");
            } else if (path.equals("/scanlist.cgi")) {
                reply.append("{\"num\":").append(module().getAsJsonArray("accessPoints").size()).append(",\"scanlist\":[");
                for (JsonElement ap : module().getAsJsonArray("accessPoints")) {
                    reply.append(reply.charAt(reply.length() - 1) == '[' ? "" : ",").append("{\"ssid\":\"")
                            .append(ap.getAsJsonObject().get("ssid").getAsString()).append("\" ,\"rssi\":")
                            .append(ap.getAsJsonObject().get("rssi").getAsInt()).append("}");
                }
                reply.append("]}");
            } else if (path.equals("/net_status.cgi")) {
                reply.append("net_status=").append(station.get("joined").getAsBoolean() ? 1 : 0)
                        .append("&sta_ssid=").append(station.get("ssid").getAsString()).append("&");
            } else if (path.equals("/try_connect.cgi")) {
                Map<String, String> form = DeviceServer.form(body);
                join(form.getOrDefault("sta_ssid", ""), "1".equals(form.get("sta_sec_mode")) ? form.getOrDefault("sta_psk", "") : "");
                reply.append("result=\"0\"");
            } else if (path.equals("/parameter.cgi") && exchange.getRequestMethod().equals("POST")) {
                for (Map.Entry<String, String> field : DeviceServer.form(body).entrySet()) {
                    module().getAsJsonObject("parameters").addProperty(field.getKey(), field.getValue());
                }
                System.out.println("device: module parameters " + module().getAsJsonObject("parameters"));
                reply.append("result=\"0\"");
            } else if (path.equals("/parameter.cgi")) {
                for (Map.Entry<String, JsonElement> field : module().getAsJsonObject("parameters").entrySet()) {
                    reply.append(field.getKey()).append('=').append(field.getValue().getAsString()).append('&');
                }
            } else {
                status = 404;
            }
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The NUL-padded 32-byte field at b[at]. */
    private static String text(byte[] b, int at) {
        int n = 0;
        while (n < 32 && b[at + n] != 0) {
            n++;
        }
        return new String(b, at, n, StandardCharsets.UTF_8);
    }
}
