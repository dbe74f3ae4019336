// Replacement of the monitoring cloud for runs and tests: an HTTP server on 127.0.0.1 that keeps accounts, plants, units and devices from a JSON data file and answers login, registration with a device and forgot-password from them.
package com.torverel.stub.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The answers follow what DataService reads: HTTP 200 always, one JSON object per body, and an
 * object with the key "code" (and "desc") is an error. Accounts added by registration are kept in
 * memory only.
 */
public class CloudServer {

    /** A device known to the cloud; a unit lists the SNs of the devices attached to it. */
    static class Device {
        int deviceId;
        String sn;
        String password;
        String name;
        String type;
        double power;
        double todayEnergy;
        double totalEnergy;
    }

    static class Unit {
        int unitId;
        String name;
        List<String> devices = new ArrayList<>();
    }

    static class Plant {
        int id;
        String name;
        List<Unit> units = new ArrayList<>();
    }

    static class Account {
        int userId;
        String username;
        String email;
        String password;
        boolean isHYUser;
        List<Plant> plants = new ArrayList<>();
    }

    static class Data {
        List<Account> accounts = new ArrayList<>();
        List<Device> devices = new ArrayList<>();
    }

    private final Data data;
    private final HttpServer server;

    private CloudServer(Data data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Loads the data file and starts listening on 127.0.0.1 (port 0 = any free port). */
    public static CloudServer start(File dataFile, int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            return new CloudServer(new Gson().fromJson(reader, Data.class), port);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        addParams(exchange.getRequestURI().getRawQuery(), params);
        addParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath();
        JsonObject answer;
        synchronized (this) {
            if (path.equalsIgnoreCase("/openapi/loginvalidV2")) {
                answer = login(params);
            } else if (path.equalsIgnoreCase("/openapi/autoRegByUsername")) {
                answer = register(params);
            } else if (path.equalsIgnoreCase("/openapi/findpassword")) {
                answer = findPassword(params);
            } else {
                answer = error(404, "unknown path");
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** POST /openapi/loginvalidV2 (form username, password, lan). */
    private JsonObject login(Map<String, String> p) {
        Account account = account(p.get("username"));
        if (account == null || !account.password.equals(p.get("password"))) {
            return error(401, "wrong username or password");
        }
        JsonArray plants = new JsonArray();
        double power = 0, today = 0, total = 0;
        for (Plant plant : account.plants) {
            double plantPower = 0, plantToday = 0, plantTotal = 0;
            for (Device device : devices(plant)) {
                plantPower += device.power;
                plantToday += device.todayEnergy;
                plantTotal += device.totalEnergy;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", plant.id);
            o.addProperty("name", plant.name);
            o.addProperty("fullpic", "");
            o.addProperty("todayEnergy", plantToday);
            o.addProperty("power", plantPower);
            o.addProperty("totalEnergy", plantTotal);
            plants.add(o);
            power += plantPower;
            today += plantToday;
            total += plantTotal;
        }
        JsonObject o = new JsonObject();
        o.addProperty("userId", account.userId);
        o.addProperty("username", account.username);
        o.addProperty("totalEnergy", total);
        o.addProperty("totalEnergyUnit", "kWh");
        o.addProperty("todayEnergy", today);
        o.addProperty("todayEnergyUnit", "kWh");
        o.addProperty("power", power);
        o.addProperty("powerUnit", "W");
        o.addProperty("co2Reduction", Math.round(total * 0.7 * 10) / 10.0);
        o.addProperty("co2ReductionUnit", "kg");
        o.addProperty("revenue", 0.0);
        o.addProperty("revenueUnit", "");
        o.addProperty("families", String.valueOf(account.plants.size()));
        o.addProperty("warnNums", 0);
        o.addProperty("hasFault", false);
        o.addProperty("isHYUser", account.isHYUser);
        o.add("plants", plants);
        return o;
    }

    /** GET /openapi/autoRegByUsername (username, password, email, sn, snpwd, areaYYYYMMddhhmm, lan). */
    private JsonObject register(Map<String, String> p) {
        String username = p.get("username");
        String password = p.get("password");
        String sn = p.get("sn");
        if (isEmpty(username) || isEmpty(password) || isEmpty(sn)) {
            return error(400, "username, password and sn are required");
        }
        if (account(username) != null) {
            return error(402, "user already exists");
        }
        Device device = null;
        for (Device d : data.devices) {
            if (d.sn.equalsIgnoreCase(sn.trim())) {
                device = d;
            }
        }
        if (device == null || !device.password.equals(p.get("snpwd"))) {
            return error(403, "unknown SN or wrong device password");
        }
        final String deviceSn = device.sn;
        if (plants().flatMap(pl -> pl.units.stream()).anyMatch(u -> u.devices.contains(deviceSn))) {
            return error(405, "SN already registered");
        }
        Unit unit = new Unit();
        unit.unitId = plants().flatMap(pl -> pl.units.stream()).mapToInt(u -> u.unitId).max().orElse(0) + 1;
        unit.name = device.sn;
        unit.devices.add(device.sn);
        Plant plant = new Plant();
        plant.id = plants().mapToInt(pl -> pl.id).max().orElse(0) + 1;
        plant.name = username;
        plant.units.add(unit);
        Account account = new Account();
        account.userId = data.accounts.stream().mapToInt(a -> a.userId).max().orElse(0) + 1;
        account.username = username;
        account.email = isEmpty(p.get("email")) ? username : p.get("email");
        account.password = password;
        account.isHYUser = true;
        account.plants.add(plant);
        data.accounts.add(account);
        JsonObject o = new JsonObject();
        o.addProperty("userId", account.userId);
        o.addProperty("username", username);
        o.addProperty("plantId", plant.id);
        return o;
    }

    /** GET /openapi/findpassword (username, lan). */
    private JsonObject findPassword(Map<String, String> p) {
        Account account = account(p.get("username"));
        if (account == null) {
            return error(406, "unknown user");
        }
        String email = isEmpty(account.email) ? account.username : account.email;
        JsonObject o = new JsonObject();
        o.addProperty("desc", "A mail to reset the password was sent to " + email);
        return o;
    }

    private Account account(String username) {
        for (Account a : data.accounts) {
            if (username != null && a.username.equalsIgnoreCase(username.trim())) {
                return a;
            }
        }
        return null;
    }

    private Stream<Plant> plants() {
        return data.accounts.stream().flatMap(a -> a.plants.stream());
    }

    private List<Device> devices(Plant plant) {
        List<Device> list = new ArrayList<>();
        for (Unit unit : plant.units) {
            for (Device d : data.devices) {
                if (unit.devices.contains(d.sn)) {
                    list.add(d);
                }
            }
        }
        return list;
    }

    private static JsonObject error(int code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("desc", desc);
        return o;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static void addParams(String text, Map<String, String> params) {
        if (isEmpty(text)) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Arguments: data file, port (0 = any free port). Prints the base URL to give as -Dcloud.url. */
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: CloudServer <data file> <port>");
            System.exit(2);
        }
        CloudServer cloud = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("http://127.0.0.1:" + cloud.port());
    }
}
