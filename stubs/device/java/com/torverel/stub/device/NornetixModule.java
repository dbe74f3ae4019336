// Part of the simulated device (plain stand-in): the nornetix WiFi module's own services on the
// device host, as com.nornetix.iotsdk reaches them. UDP 55555: the discovery beacon and the framed
// parameter commands. HTTP on port 1352 (the port OTAInterface uses for a RAK473 that is not at its
// default address): the CGI pages of ParametersSettings/ApConfig and the firmware upload. State comes
// from the data files' "nornetix" key; parameters set are kept until the next load or factory reset.
package com.torverel.stub.device;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Data key "nornetix": {"mac", "rssi", "productId", "clientId", "version", "parameters": {key: value}}.
 * The beacon's name and group are the parameters module_name and module_group; user_name and
 * user_password are the credentials it checks (UDP command 0x0F, HTTP Basic auth).
 */
public class NornetixModule {
    public static final int UDP_PORT = 55555;
    public static final int HTTP_PORT = 1352;
    private static final Charset GB2312 = Charset.forName("GB2312");

    private final DeviceServer device;
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private JsonElement source;
    /** The last firmware file that a module received. */
    public static volatile byte[] firmware;

    private NornetixModule(DeviceServer device) {
        this.device = device;
    }

    public static NornetixModule start(DeviceServer device) throws IOException {
        NornetixModule module = new NornetixModule(device);
        InetAddress host = InetAddress.getByName(device.host());
        DatagramSocket udp = new DatagramSocket(new InetSocketAddress(host, UDP_PORT));
        device.addService(udp);
        Thread thread = new Thread(() -> module.serveUdp(udp), "device-nornetix-udp");
        thread.setDaemon(true);
        thread.start();
        HttpServer http = HttpServer.create(new InetSocketAddress(host, HTTP_PORT), 0);
        http.createContext("/", module::serveHttp);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "device-nornetix-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        device.addService(() -> http.stop(0));
        return module;
    }

    /** The module's data, its parameters taken anew after each load of the device's data files. */
    private synchronized JsonObject data() {
        JsonElement now = device.data("nornetix");
        if (now != source) {
            source = now;
            parameters.clear();
            now.getAsJsonObject().getAsJsonObject("parameters").entrySet()
                    .forEach(e -> parameters.put(e.getKey(), e.getValue().getAsString()));
        }
        return source.getAsJsonObject();
    }

    private synchronized String parameter(String key) {
        data();
        return parameters.getOrDefault(key, "");
    }

    private synchronized String parameterText() {
        data();
        StringBuilder text = new StringBuilder();
        parameters.forEach((k, v) -> text.append(text.length() > 0 ? "&" : "").append(k).append('=').append(v));
        return text.toString();
    }

    private synchronized void setParameters(String text) {
        data();
        parameters.putAll(DeviceServer.form(text));
    }

    private synchronized void factoryReset() {
        source = null;
        data();
    }

    private boolean authorized(String user, String password) {
        return parameter("user_name").equals(user) && parameter("user_password").equals(password);
    }

    private void serveUdp(DatagramSocket udp) {
        byte[] buffer = new byte[2048];
        while (!udp.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                udp.receive(in);
                byte[] reply = answer(Arrays.copyOf(buffer, in.getLength()));
                if (reply != null) {
                    udp.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
                }
            } catch (IOException | RuntimeException e) {
                // closed, or no "nornetix" data: no answer
            }
        }
    }

    /** The reply to one datagram: the beacon for a scan, a frame for a command; null if none. */
    byte[] answer(byte[] q) throws IOException {
        if (new String(q, StandardCharsets.ISO_8859_1).equals("@LT_WIFI_DEVICE@")) {
            return beacon();
        }
        int n = q.length;
        if (n < 7 || (q[2] & 0xff | (q[3] & 0xff) << 8) != n - 7 || xor(q, n - 1) != q[n - 1]) {
            return null;
        }
        String text = new String(q, 6, n - 7, GB2312);
        switch (q[0]) {
            case 0x0F:
                Map<String, String> login = DeviceServer.form(text);
                return frame(0x0F, authorized(login.get("user_name"), login.get("user_password")) ? 0 : 1, new byte[0]);
            case 0x06:
                byte[] version = data().get("version").getAsString().getBytes(StandardCharsets.UTF_8);
                return frame(0x06, 0, concat(new byte[15], version));
            case 0x03:
                return frame(0x03, 0, parameterText().getBytes(GB2312));
            case 0x05:
                setParameters(text);
                return frame(0x05, 0, new byte[0]);
            case 0x01:
                return frame(0x01, 0, new byte[0]);
            case 0x02:
                factoryReset();
                return frame(0x02, 0, new byte[0]);
            default:
                return null;
        }
    }

    /** Name [0..15], group [16..31], IP [32..35], MAC [36..41], RSSI [42], product [43..50], client [51..115]. */
    private byte[] beacon() throws IOException {
        JsonObject data = data();
        byte[] b = new byte[116];
        DeviceServer.putBytes(b, 0, 16, parameter("module_name"));
        DeviceServer.putBytes(b, 16, 16, parameter("module_group"));
        System.arraycopy(InetAddress.getByName(device.host()).getAddress(), 0, b, 32, 4);
        String[] mac = data.get("mac").getAsString().split(":");
        for (int i = 0; i < 6; i++) {
            b[36 + i] = (byte) Integer.parseInt(mac[i], 16);
        }
        b[42] = (byte) data.get("rssi").getAsInt();
        DeviceServer.putBytes(b, 43, 8, data.get("productId").getAsString());
        DeviceServer.putBytes(b, 51, 65, data.get("clientId").getAsString());
        return b;
    }

    /** cmd, 0, payload length (low, high), status, 0, payload, XOR of all bytes before. */
    private static byte[] frame(int cmd, int status, byte[] payload) {
        byte[] f = new byte[payload.length + 7];
        f[0] = (byte) cmd;
        f[2] = (byte) payload.length;
        f[3] = (byte) (payload.length >> 8);
        f[4] = (byte) status;
        System.arraycopy(payload, 0, f, 6, payload.length);
        f[f.length - 1] = xor(f, f.length - 1);
        return f;
    }

    private static byte xor(byte[] b, int n) {
        byte x = 0;
        for (int i = 0; i < n; i++) {
            x ^= b[i];
        }
        return x;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /** Every page asks for the module's user name and password (HTTP Basic). */
    private void serveHttp(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String[] login = {"", ""};
        if (auth != null && auth.trim().startsWith("Basic ")) {
            login = new String(Base64.getDecoder().decode(auth.trim().substring(6).trim()), StandardCharsets.UTF_8)
                    .split(":", 2);
        }
        String path = exchange.getRequestURI().getPath();
        boolean post = exchange.getRequestMethod().equals("POST");
        String reply = "result=\"0\"";
        int status = 200;
        if (login.length < 2 || !authorized(login[0], login[1])) {
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"module\"");
            status = 401;
            reply = "unauthorized";
        } else if (path.equals("/")) {
            reply = "<html><body>" + parameter("module_name") + "</body></html>";
        } else if (path.equals("/info.cgi")) {
            reply = "module_version=" + data().get("version").getAsString() + "&";
        } else if (path.equals("/parameter.cgi") && !post) {
            reply = parameterText();
        } else if (path.equals("/parameter.cgi")) {
            // a name or group longer than the beacon's 16 bytes is refused
            Map<String, String> set = DeviceServer.form(new String(body, StandardCharsets.UTF_8));
            if (set.getOrDefault("module_name", "").length() > 16 || set.getOrDefault("module_group", "").length() > 16) {
                reply = "result=\"1\"";
            } else {
                setParameters(new String(body, StandardCharsets.UTF_8));
            }
        } else if (path.equals("/manage.cgi") && post) {
            if ("restore".equals(DeviceServer.form(new String(body, StandardCharsets.UTF_8)).get("module_cmd"))) {
                factoryReset();
            }
        } else if (path.equals("/upgrade.cgi") && post) {
            // the form part's headers end at the first blank line; the file runs to the end
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int start = text.indexOf("\r\n\r\n");
            firmware = start < 0 ? new byte[0] : Arrays.copyOfRange(body, start + 4, body.length);
            System.out.println("nornetix module: firmware of " + firmware.length + " bytes received");
        } else {
            status = 404;
            reply = "not found";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }
}
