// Plain simulated device for runs and tests: the inverter behind its WiFi data-logger module, as
// the app reaches it on the device host (setting device.host). It answers Modbus TCP on ports 502
// and 9998 from register tables given in JSON data files and keeps what is written; its other
// services are parts started beside it. Not a rebuild of the real device.
package com.torverel.stub.device;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Data file: {"inverter": {"input": [block…], "holding": [block…]}, "module": {…}, other keys for
 * the parts}. A block {"start": r, "count": n, "at": {"r": value}} holds registers r..r+n-1, zero
 * unless "at" gives them: a number, an array of numbers from that register on, or a text (UTF-8,
 * two bytes a register). Later files add blocks and replace the other keys. The inverter answers
 * at the unit that the low byte of its holding register 30034 names, and at unit 0; the module at
 * unit 0xF7. A request for a register that the unit does not hold gets an exception reply (code 2).
 */
public class DeviceServer implements Closeable {
    public static final int MODULE_UNIT = 0xF7;
    public static final int ADDRESS_REGISTER = 30034;

    /** Told after each Modbus write that the device has kept. */
    public interface WriteListener {
        void written(DeviceServer device, Registers unit, int start, int count, InetAddress from);
    }

    /** Told before the device answers a read, while it holds its lock: it may set the registers read. */
    public interface ReadListener {
        void reading(DeviceServer device, TreeMap<Integer, Integer> table, int start, int count);
    }

    /** The input and holding registers of one unit. */
    public static class Registers {
        public final TreeMap<Integer, Integer> input = new TreeMap<>();
        public final TreeMap<Integer, Integer> holding = new TreeMap<>();
    }

    public final Registers inverter = new Registers();
    public final Registers module = new Registers();
    private final JsonObject data = new JsonObject();
    private final String host;
    private final List<WriteListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ReadListener> readListeners = new CopyOnWriteArrayList<>();
    private final List<Closeable> services = new ArrayList<>();

    private DeviceServer(String host) {
        this.host = host;
    }

    /** Loads the data files and starts listening on host. */
    public static DeviceServer start(String host, File... dataFiles) throws IOException {
        DeviceServer device = new DeviceServer(host);
        device.load(dataFiles);
        for (int port : new int[]{502, 9998}) {
            device.listen(port);
        }
        NornetixModule.start(device);
        FaultPages.start(device);
        Upgrade.start(device);
        WifiModule.start(device);
        return device;
    }

    public String host() {
        return host;
    }

    /** Forgets what was written and loads the data files again. */
    public synchronized void load(File... dataFiles) throws IOException {
        for (Registers unit : new Registers[]{inverter, module}) {
            unit.input.clear();
            unit.holding.clear();
        }
        for (String key : new ArrayList<>(data.keySet())) {
            data.remove(key);
        }
        for (File file : dataFiles) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                JsonObject part = JsonParser.parseReader(reader).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : part.entrySet()) {
                    if (entry.getKey().equals("inverter") || entry.getKey().equals("module")) {
                        Registers unit = entry.getKey().equals("inverter") ? inverter : module;
                        JsonObject tables = entry.getValue().getAsJsonObject();
                        addBlocks(tables.getAsJsonArray("input"), unit.input);
                        addBlocks(tables.getAsJsonArray("holding"), unit.holding);
                    } else {
                        data.add(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
    }

    private static void addBlocks(JsonArray blocks, TreeMap<Integer, Integer> table) {
        if (blocks == null) {
            return;
        }
        for (JsonElement element : blocks) {
            JsonObject block = element.getAsJsonObject();
            int start = block.get("start").getAsInt();
            for (int r = start; r < start + block.get("count").getAsInt(); r++) {
                table.putIfAbsent(r, 0);
            }
            if (block.has("at")) {
                for (Map.Entry<String, JsonElement> at : block.getAsJsonObject("at").entrySet()) {
                    put(table, Integer.parseInt(at.getKey()), at.getValue());
                }
            }
        }
    }

    private static void put(TreeMap<Integer, Integer> table, int register, JsonElement value) {
        if (value.isJsonArray()) {
            for (JsonElement word : value.getAsJsonArray()) {
                table.put(register++, word.getAsInt());
            }
        } else if (value.getAsJsonPrimitive().isNumber()) {
            table.put(register, value.getAsInt());
        } else {
            putText(table, register, (value.getAsString().getBytes(StandardCharsets.UTF_8).length + 1) / 2, value.getAsString());
        }
    }

    /** text in count registers from start (UTF-8, two bytes a register, zero-padded or cut). */
    public static void putText(TreeMap<Integer, Integer> table, int start, int count, String text) {
        byte[] raw = Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), 2 * count);
        for (int i = 0; i < count; i++) {
            table.put(start + i, (raw[2 * i] & 0xff) << 8 | raw[2 * i + 1] & 0xff);
        }
    }

    /** text at b[at], UTF-8, cut to max bytes (the rest of the field stays as it is). */
    public static void putBytes(byte[] b, int at, int max, String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(t, 0, b, at, Math.min(t.length, max));
    }

    /** The fields of a URL-encoded form. */
    public static Map<String, String> form(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.indexOf('=') > 0) {
                form.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** A key of the data files other than the register tables, or null. */
    public synchronized JsonElement data(String key) {
        return data.get(key);
    }

    public void addWriteListener(WriteListener listener) {
        listeners.add(listener);
    }

    public void addReadListener(ReadListener listener) {
        readListeners.add(listener);
    }

    /** Closed with the device. */
    public void addService(Closeable service) {
        services.add(service);
    }

    /** The inverter's Modbus address. */
    public synchronized int address() {
        return inverter.holding.getOrDefault(ADDRESS_REGISTER, 0) & 0xff;
    }

    public synchronized int get(TreeMap<Integer, Integer> table, int register) {
        return table.get(register);
    }

    public synchronized void set(TreeMap<Integer, Integer> table, int register, int value) {
        table.put(register, value & 0xffff);
    }

    /** The registers from start as text, up to the first zero byte. */
    public synchronized String text(TreeMap<Integer, Integer> table, int start, int count) {
        byte[] raw = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            int word = table.getOrDefault(start + i, 0);
            raw[2 * i] = (byte) (word >> 8);
            raw[2 * i + 1] = (byte) word;
        }
        int n = 0;
        while (n < raw.length && raw[n] != 0) {
            n++;
        }
        return new String(raw, 0, n, StandardCharsets.UTF_8);
    }

    private void listen(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        services.add(server);
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    Thread serve = new Thread(() -> serve(client), "device-modbus-client");
                    serve.setDaemon(true);
                    serve.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "device-modbus-" + port);
        accept.setDaemon(true);
        accept.start();
    }

    /** One request a read, as the app's clients send them; the answer goes out in one write. */
    private void serve(Socket client) {
        try (Socket socket = client; InputStream in = socket.getInputStream()) {
            byte[] request = new byte[512];
            int n;
            while ((n = in.read(request)) > 0) {
                byte[] reply = answer(request, n, socket.getInetAddress());
                if (reply != null) {
                    socket.getOutputStream().write(reply);
                    socket.getOutputStream().flush();
                }
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    /** The reply to one Modbus TCP request, or null when no unit of the device answers. */
    byte[] answer(byte[] q, int n, InetAddress from) {
        if (n < 12) {
            return null;
        }
        int unitId = q[6] & 0xff;
        int fc = q[7] & 0xff;
        int start = (q[8] & 0xff) << 8 | q[9] & 0xff;
        int count = (q[10] & 0xff) << 8 | q[11] & 0xff;
        Registers unit;
        int written = 0;
        byte[] data;
        synchronized (this) {
            unit = unitId == MODULE_UNIT ? module : unitId == 0 || unitId == address() ? inverter : null;
            if (unit == null) {
                return null;
            }
            TreeMap<Integer, Integer> table = fc == 4 ? unit.input : unit.holding;
            if (fc == 6) {
                count = 1;
            } else if (fc == 16 && n < 13 + (q[12] & 0xff)) {
                return exception(q, 3);
            } else if (fc != 3 && fc != 4 && fc != 16) {
                return exception(q, 1);
            }
            if (count < 1 || count > 125 || table.subMap(start, start + count).size() != count) {
                return exception(q, 2);
            }
            if (fc == 3 || fc == 4) {
                for (ReadListener listener : readListeners) {
                    listener.reading(this, table, start, count);
                }
                data = new byte[9 + 2 * count];
                data[5] = (byte) (3 + 2 * count);
                data[8] = (byte) (2 * count);
                for (int i = 0; i < count; i++) {
                    int word = table.get(start + i);
                    data[9 + 2 * i] = (byte) (word >> 8);
                    data[10 + 2 * i] = (byte) word;
                }
            } else {
                int at = fc == 6 ? 10 : 13;
                for (int i = 0; i < count; i++) {
                    table.put(start + i, (q[at + 2 * i] & 0xff) << 8 | q[at + 2 * i + 1] & 0xff);
                }
                written = count;
                data = new byte[12];
                data[5] = 6;
                System.arraycopy(q, 8, data, 8, 4);
            }
        }
        data[0] = q[0];
        data[1] = q[1];
        data[6] = q[6];
        data[7] = q[7];
        if (written > 0) {
            for (WriteListener listener : listeners) {
                listener.written(this, unit, start, written, from);
            }
        }
        return data;
    }

    private static byte[] exception(byte[] q, int code) {
        return new byte[]{q[0], q[1], 0, 0, 0, 3, q[6], (byte) (q[7] | 0x80), (byte) code};
    }

    @Override
    public void close() throws IOException {
        for (Closeable service : services) {
            service.close();
        }
    }

    /** Arguments: the host to listen on, then the data files (one argument may list several, split by ','). */
    public static void main(String[] args) throws Exception {
        List<File> files = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            for (String name : args[i].split(",")) {
                files.add(new File(name));
            }
        }
        start(args[0], files.toArray(new File[0]));
        System.out.println("Simulated device on " + args[0] + " (Modbus TCP 502, 9998); Ctrl-C stops it");
        Thread.currentThread().join();
    }
}
