// Replacement of the monitoring cloud for runs and tests: an HTTP server on 127.0.0.1 that keeps accounts, plants, units and devices with their history from a JSON data file and answers login, registration with a device, forgot-password, device data and the device's charts from them.
package com.torverel.stub.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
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
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

/**
 * The answers follow what DataService reads: HTTP 200 always, one JSON object per body, and an
 * object with the key "code" (and "desc") is an error. Accounts added by registration are kept in
 * memory only.
 */
public class CloudServer {

    /**
     * A device known to the cloud; a unit lists the SNs of the devices attached to it. Its history
     * is the power readings of its last reporting day and its daily energies; every answer about
     * it is computed from them.
     */
    static class Device {
        int deviceId;
        String sn;
        String password;
        String name;
        String type;
        /** The fault the device reports (0 = none). */
        int faultCode;
        Measures measures = new Measures();
        Readings readings;
        /** "yyyy-MM" → kWh of day 1, 2, … of that month. */
        Map<String, double[]> days = new HashMap<>();
        /** kWh by day, from days and the readings (the data file's dates moved to today). */
        transient TreeMap<LocalDate, Double> daily = new TreeMap<>();
        transient LocalDateTime firstReading;

        void load(long shift) {
            days.forEach((month, kWh) -> {
                for (int i = 0; i < kWh.length; i++) {
                    daily.put(YearMonth.parse(month).atDay(i + 1).plusDays(shift), kWh[i]);
                }
            });
            if (readings != null) {
                firstReading = LocalDate.parse(readings.day).plusDays(shift).atTime(LocalTime.parse(readings.from));
                daily.put(firstReading.toLocalDate(), round(Arrays.stream(readings.watts).sum() / 4000));
            }
        }

        /** The device reports today; otherwise it is offline. */
        boolean online() {
            return firstReading != null && firstReading.toLocalDate().equals(LocalDate.now());
        }

        /** The reading at this time, or null. */
        Double watts(LocalDateTime time) {
            int k = firstReading == null ? -1 : (int) (Duration.between(firstReading, time).toMinutes() / 15);
            return k >= 0 && k < readings.watts.length && time.getMinute() % 15 == 0 ? readings.watts[k] : null;
        }

        double power() {
            return online() ? readings.watts[readings.watts.length - 1] : 0;
        }

        double today() {
            return daily.getOrDefault(LocalDate.now(), 0.0);
        }

        /** kWh from day to day (both included), or null when no day of them has data. */
        Double energy(LocalDate from, LocalDate to) {
            Collection<Double> kWh = daily.subMap(from, true, to, true).values();
            return kWh.isEmpty() ? null : round(kWh.stream().mapToDouble(Double::doubleValue).sum());
        }

        double total() {
            return daily.isEmpty() ? 0 : energy(daily.firstKey(), daily.lastKey());
        }

        /** -1 offline, 1 fault (faultData1 holds the code), 0 normal. */
        int workStatus() {
            return !online() ? -1 : faultCode > 0 ? 1 : 0;
        }

        String lastUpdateTime() {
            return firstReading == null ? "" : firstReading.plusMinutes(15L * (readings.watts.length - 1))
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        }
    }

    /** What the device measures besides its power; the currents and DC power follow from them. */
    static class Measures {
        double gridVoltage;
        double gridFrequency;
        double temperature;
        double pvVoltage;
        double efficiency = 1;
    }

    /** Power readings in W, one a quarter-hour from "from" (HH:mm) on "day" (yyyy-MM-dd). */
    static class Readings {
        String day;
        String from;
        double[] watts;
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
        /** The day the data file's history was taken; the cloud moves its dates by whole days to today. */
        String asOf;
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
            Data data = new Gson().fromJson(reader, Data.class);
            long shift = data.asOf == null ? 0 : ChronoUnit.DAYS.between(LocalDate.parse(data.asOf), LocalDate.now());
            data.devices.forEach(d -> d.load(shift));
            return new CloudServer(data, port);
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
            } else if (path.equalsIgnoreCase("/aapp/PlantUnits")) {
                answer = plantUnits(params);
            } else if (path.equalsIgnoreCase("/aapp/UnitDevices")) {
                answer = unitDevices(params);
            } else if (path.equalsIgnoreCase("/openapi/deviceinfov4")) {
                answer = deviceMonitor(params);
            } else if (params.containsKey("dId") && device(params.get("dId")) == null) {
                answer = error(404, "unknown device");
            } else if (path.equalsIgnoreCase("/openapi/deviceinfov2")) {
                answer = deviceInfo(device(params.get("dId")));
            } else if (path.equalsIgnoreCase("/openapi/devicedaychart")) {
                answer = dayChart(device(params.get("dId")), params);
            } else if (path.equalsIgnoreCase("/openapi/DeviceMonthDayChart")) {
                answer = monthChart(device(params.get("dId")), params);
            } else if (path.equalsIgnoreCase("/aapp/DeviceYearMMChart")) {
                answer = yearChart(device(params.get("dId")), params);
            } else if (path.equalsIgnoreCase("/openapi/DeviceYearChart")) {
                answer = totalChart(device(params.get("dId")));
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
                plantPower += device.power();
                plantToday += device.today();
                plantTotal += device.total();
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", plant.id);
            o.addProperty("name", plant.name);
            o.addProperty("fullpic", "");
            o.addProperty("todayEnergy", round(plantToday));
            o.addProperty("power", plantPower);
            o.addProperty("totalEnergy", round(plantTotal));
            plants.add(o);
            power += plantPower;
            today += plantToday;
            total += plantTotal;
        }
        JsonObject o = new JsonObject();
        o.addProperty("userId", account.userId);
        o.addProperty("username", account.username);
        o.addProperty("totalEnergy", round(total));
        o.addProperty("totalEnergyUnit", "kWh");
        o.addProperty("todayEnergy", round(today));
        o.addProperty("todayEnergyUnit", "kWh");
        o.addProperty("power", power);
        o.addProperty("powerUnit", "W");
        o.addProperty("co2Reduction", round(total * 0.7));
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
        if (units().anyMatch(u -> u.devices.contains(deviceSn))) {
            return error(405, "SN already registered");
        }
        Unit unit = new Unit();
        unit.unitId = units().mapToInt(u -> u.unitId).max().orElse(0) + 1;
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

    /** GET /aapp/PlantUnits (pid, lan). */
    private JsonObject plantUnits(Map<String, String> p) {
        Plant plant = plants().filter(pl -> String.valueOf(pl.id).equals(p.get("pid"))).findFirst().orElse(null);
        if (plant == null) {
            return error(404, "unknown plant");
        }
        JsonArray units = new JsonArray();
        for (Unit unit : plant.units) {
            JsonObject u = new JsonObject();
            u.addProperty("unitId", unit.unitId);
            u.addProperty("deviceNums", unit.devices.size());
            u.addProperty("name", unit.name);
            units.add(u);
        }
        JsonObject o = new JsonObject();
        o.addProperty("plantId", plant.id);
        o.addProperty("name", plant.name);
        o.add("units", units);
        return o;
    }

    /** GET /aapp/UnitDevices (uid, lan): the unit's devices by type. */
    private JsonObject unitDevices(Map<String, String> p) {
        Unit unit = units().filter(u -> String.valueOf(u.unitId).equals(p.get("uid"))).findFirst().orElse(null);
        if (unit == null) {
            return error(404, "unknown unit");
        }
        Map<String, JsonArray> byType = new LinkedHashMap<>();
        for (Device d : devices(unit)) {
            JsonObject o = new JsonObject();
            o.addProperty("deviceId", d.deviceId);
            o.addProperty("deviceName", d.name);
            byType.computeIfAbsent(d.type, t -> new JsonArray()).add(o);
        }
        JsonArray types = new JsonArray();
        byType.forEach((type, list) -> {
            JsonObject t = new JsonObject();
            t.addProperty("type", type);
            t.add("devices", list);
            types.add(t);
        });
        JsonObject o = new JsonObject();
        o.addProperty("unitId", unit.unitId);
        o.addProperty("name", unit.name);
        o.add("units", types);
        return o;
    }

    /**
     * GET /openapi/deviceinfov2 (dId, lan). displayField holds today's energy, the total energy
     * and the power in this order, the last two as whole numbers.
     */
    private JsonObject deviceInfo(Device d) {
        JsonArray fields = new JsonArray();
        fields.add(field("Today energy", String.valueOf(round(d.today())), "kWh"));
        fields.add(field("Total energy", String.valueOf(Math.round(d.total())), "kWh"));
        fields.add(field("Power", String.valueOf(Math.round(d.power())), "W"));
        JsonObject o = new JsonObject();
        o.addProperty("deviceId", d.deviceId);
        o.addProperty("deviceName", d.name);
        o.addProperty("deviceType", d.type);
        o.addProperty("workStatus", String.valueOf(d.workStatus()));
        o.addProperty("faultData1", String.valueOf(d.faultCode));
        o.addProperty("lastUpdateTime", d.lastUpdateTime());
        o.add("displayField", fields);
        return o;
    }

    /** POST /openapi/deviceinfov4 (sn = the unit's name, lan): the first device's monitor values. */
    private JsonObject deviceMonitor(Map<String, String> p) {
        Unit unit = units().filter(u -> u.name.equals(p.get("sn"))).findFirst().orElse(null);
        List<Device> list = unit == null ? new ArrayList<>() : devices(unit);
        if (list.isEmpty()) {
            return error(404, "unknown sn");
        }
        Device d = list.get(0);
        Measures m = d.measures;
        double power = d.power(), dcPower = power / m.efficiency;
        LocalDate today = LocalDate.now();
        Double month = d.energy(today.withDayOfMonth(1), today), year = d.energy(today.withDayOfYear(1), today);
        String[][] monitors = {
                {"Daily energy(kWh)", String.valueOf(round(d.today()))},
                {"Total energy(kWh)", String.valueOf(round(d.total()))},
                {"Internal temperature", String.valueOf(m.temperature)},
                {"Device status", d.workStatus() < 0 ? "Offline" : d.workStatus() > 0 ? "Fault" : "Normal"},
                {"Fault code", String.valueOf(d.faultCode)},
                {"Daily peak power(W)", String.valueOf(Math.round(d.online() ? Arrays.stream(d.readings.watts).max().getAsDouble() : 0))},
                {"Monthly energy(kWh)", String.valueOf(month == null ? 0 : month)},
                {"DC power(W)", String.valueOf(Math.round(dcPower))},
                {"Active power(W)", String.valueOf(Math.round(power))},
                {"Grid frequency(Hz)", String.valueOf(m.gridFrequency)},
                {"Yearly energy(kWh)", String.valueOf(year == null ? 0 : year)},
                {"PV1 voltage(V)", String.valueOf(m.pvVoltage)},
                {"PV1 power(W)", String.valueOf(Math.round(dcPower))},
                {"PV1 current(A)", String.valueOf(round(m.pvVoltage == 0 ? 0 : dcPower / m.pvVoltage))},
                {"Efficiency(%)", String.valueOf(round(m.efficiency * 100))},
                {"CO2 reduction(kg)", String.valueOf(round(d.total() * 0.7))},
                {"Grid voltage(V)", String.valueOf(m.gridVoltage)},
                {"Grid current(A)", String.valueOf(round(m.gridVoltage == 0 ? 0 : power / m.gridVoltage))}};
        JsonArray datas = new JsonArray();
        for (String[] monitor : monitors) {
            JsonObject o = new JsonObject();
            o.addProperty("monitorName", monitor[0]);
            o.addProperty("monitorValue", monitor[1]);
            datas.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("deviceId", d.deviceId);
        o.addProperty("deviceName", d.name);
        o.addProperty("lastUpdateTime", d.lastUpdateTime());
        o.add("datas", datas);
        return o;
    }

    /** GET /openapi/devicedaychart (dId, startYYYYMMDDHH, endYYYYMMDDHH, chartType, lan): W a quarter-hour. */
    private JsonObject dayChart(Device d, Map<String, String> p) {
        DateTimeFormatter hour = DateTimeFormatter.ofPattern("yyyyMMddHH");
        LocalDateTime end = LocalDateTime.parse(p.get("endYYYYMMDDHH"), hour).plusHours(1);
        List<String> categories = new ArrayList<>();
        List<Double> data = new ArrayList<>();
        for (LocalDateTime t = LocalDateTime.parse(p.get("startYYYYMMDDHH"), hour); t.isBefore(end); t = t.plusMinutes(15)) {
            categories.add(t.format(DateTimeFormatter.ofPattern("HH:mm")));
            data.add(d.watts(t));
        }
        return chart("Power", "W", "line", categories, data);
    }

    /** GET /openapi/DeviceMonthDayChart (dId, startYYYYMMDD, endYYYYMMDD, chatType, lan): kWh a day. */
    private JsonObject monthChart(Device d, Map<String, String> p) {
        List<String> categories = new ArrayList<>();
        List<Double> data = new ArrayList<>();
        LocalDate end = LocalDate.parse(p.get("endYYYYMMDD"), DateTimeFormatter.BASIC_ISO_DATE);
        for (LocalDate day = LocalDate.parse(p.get("startYYYYMMDD"), DateTimeFormatter.BASIC_ISO_DATE); !day.isAfter(end); day = day.plusDays(1)) {
            categories.add(String.valueOf(day.getDayOfMonth()));
            data.add(d.daily.get(day));
        }
        return chart("Energy", "kWh", "column", categories, data);
    }

    /** GET /aapp/DeviceYearMMChart (dId, startYM, endYM, chatType, lan): kWh a month. */
    private JsonObject yearChart(Device d, Map<String, String> p) {
        List<String> categories = new ArrayList<>();
        List<Double> data = new ArrayList<>();
        DateTimeFormatter ym = DateTimeFormatter.ofPattern("yyyyMM");
        YearMonth end = YearMonth.parse(p.get("endYM"), ym);
        for (YearMonth month = YearMonth.parse(p.get("startYM"), ym); !month.isAfter(end); month = month.plusMonths(1)) {
            categories.add(String.valueOf(month.getMonthValue()));
            data.add(d.energy(month.atDay(1), month.atEndOfMonth()));
        }
        return chart("Energy", "kWh", "column", categories, data);
    }

    /** GET /openapi/DeviceYearChart (dId, chatType, lan): kWh a year, from the first year with data to this year. */
    private JsonObject totalChart(Device d) {
        List<String> categories = new ArrayList<>();
        List<Double> data = new ArrayList<>();
        int thisYear = LocalDate.now().getYear();
        for (int year = d.daily.isEmpty() ? thisYear : d.daily.firstKey().getYear(); year <= thisYear; year++) {
            categories.add(String.valueOf(year));
            data.add(d.energy(LocalDate.of(year, 1, 1), LocalDate.of(year, 12, 31)));
        }
        return chart("Energy", "kWh", "column", categories, data);
    }

    /**
     * The chart object of DataService._readCommonChatData: one series, null where there is no
     * data, and errorDesc null unless the range holds no data at all.
     */
    private static JsonObject chart(String name, String unit, String type, List<String> categories, List<Double> data) {
        JsonArray values = new JsonArray();
        double max = 0;
        for (Double v : data) {
            values.add(v);
            max = v == null ? max : Math.max(max, v);
        }
        boolean hasData = data.stream().anyMatch(v -> v != null);
        JsonObject series = new JsonObject();
        series.addProperty("name", name + "[" + unit + "]");
        series.addProperty("color", "#f39800");
        series.addProperty("type", type);
        series.addProperty("yAxis", "0");
        series.addProperty("max", Math.max(1, Math.ceil(max * 1.2)));
        series.addProperty("min", 0);
        series.add("data", values);
        JsonArray seriesList = new JsonArray();
        seriesList.add(series);
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("isHasData", hasData);
        o.add("errorDesc", hasData ? JsonNull.INSTANCE : new JsonPrimitive("no data"));
        o.addProperty("serieNo", "1");
        o.add("names", strings(name));
        o.add("colors", strings("#f39800"));
        o.add("units", strings(unit));
        o.add("categories", strings(categories.toArray(new String[0])));
        o.add("series", seriesList);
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

    private Stream<Unit> units() {
        return plants().flatMap(pl -> pl.units.stream());
    }

    private Device device(String deviceId) {
        for (Device d : data.devices) {
            if (String.valueOf(d.deviceId).equals(deviceId)) {
                return d;
            }
        }
        return null;
    }

    private List<Device> devices(Unit unit) {
        List<Device> list = new ArrayList<>();
        for (Device d : data.devices) {
            if (unit.devices.contains(d.sn)) {
                list.add(d);
            }
        }
        return list;
    }

    private List<Device> devices(Plant plant) {
        List<Device> list = new ArrayList<>();
        for (Unit unit : plant.units) {
            list.addAll(devices(unit));
        }
        return list;
    }

    private static JsonObject field(String name, String value, String unit) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("value", value);
        o.addProperty("unit", unit);
        return o;
    }

    private static JsonArray strings(String... values) {
        JsonArray array = new JsonArray();
        for (String v : values) {
            array.add(v);
        }
        return array;
    }

    private static double round(double kWh) {
        return Math.round(kWh * 10) / 10.0;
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
