// Replacement of the app-update service for runs and tests: an HTTP server on 127.0.0.1 that answers
// com.elmelin.util.AppUpdate's query (POST /sungws/AppService) from the releases of each app key in
// its data file, and serves each release's notes page and download page.
package com.torverel.stub.update;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * Data file: {"<app key>": [{"version_code": n, "forced": true|false, "notes": "…"}, …]}. The answer
 * offers the newest release (version_code) and, as min_version_code, the newest forced one (0 if
 * none); an unknown app key gets an answer without result_data.
 */
public class UpdateServer {
    static class Release {
        int version_code;
        boolean forced;
        String notes;
    }

    private final Map<String, List<Release>> apps;
    private final HttpServer server;

    private UpdateServer(Map<String, List<Release>> apps, int port) throws IOException {
        this.apps = apps;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Loads the data file and listens on 127.0.0.1 (port 0 = any free port). */
    public static UpdateServer start(File dataFile, int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            return new UpdateServer(new Gson().fromJson(reader, new TypeToken<Map<String, List<Release>>>() {}.getType()), port);
        }
    }

    /** The base URL to give AppUpdate. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String[] path = exchange.getRequestURI().getPath().split("/");
        String type = "text/html";
        String answer = null;
        if (exchange.getRequestURI().getPath().equals("/sungws/AppService")) {
            answer = query(JsonParser.parseString(body).getAsJsonObject()).toString();
            type = "application/json";
        } else if (path.length == 4 && (path[1].equals("notes") || path[1].equals("download")) && release(path[2], path[3]) != null) {
            answer = "<html><body><h3>" + path[2] + " version " + path[3] + "</h3><p>"
                    + (path[1].equals("notes") ? release(path[2], path[3]).notes : "Download") + "</p></body></html>";
        }
        byte[] out = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private JsonObject query(JsonObject request) {
        JsonObject answer = new JsonObject();
        String appKey = request.has("appkey") ? request.get("appkey").getAsString() : "";
        List<Release> releases = apps.get(appKey);
        if (!"upgrade".equals(request.get("service").getAsString()) || releases == null || releases.isEmpty()) {
            answer.addProperty("result_code", "0");
            answer.addProperty("result_msg", "no release for app key " + appKey);
            return answer;
        }
        Release newest = releases.get(0);
        int minimum = 0;
        for (Release release : releases) {
            newest = release.version_code > newest.version_code ? release : newest;
            minimum = release.forced ? Math.max(minimum, release.version_code) : minimum;
        }
        JsonObject data = new JsonObject();
        data.addProperty("version_code", newest.version_code);
        data.addProperty("min_version_code", minimum);
        data.addProperty("fun_description", url() + "/notes/" + appKey + "/" + newest.version_code);
        data.addProperty("url", url() + "/download/" + appKey + "/" + newest.version_code);
        answer.addProperty("result_code", "1");
        answer.add("result_data", data);
        return answer;
    }

    private Release release(String appKey, String version) {
        for (Release release : apps.getOrDefault(appKey, List.of())) {
            if (String.valueOf(release.version_code).equals(version)) {
                return release;
            }
        }
        return null;
    }

    /** Arguments: data file, port (0 = any free port). Prints the base URL. */
    public static void main(String[] args) throws IOException {
        System.out.println(start(new File(args[0]), Integer.parseInt(args[1])).url());
    }
}
