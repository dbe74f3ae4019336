// Replacement of the APM collector for runs and tests: an HTTP server on 127.0.0.1 that answers the
// networkbench agent's redirect lookup, connects the apps whose keys it is given (a token, a device id
// and the upload settings) and keeps what they upload (data batches and crash reports).
package com.torverel.stub.collector;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * POST /getMobileRedirectHost names this server; /initMobileApp connects an app ("app": [name, key,
 * version, build]) or answers status "error" for a key it does not know; /uploadMobileData?token=
 * and /mobileDiagnosticsData?appkey= are kept (403 for an unknown token or key).
 */
public class CollectorServer {
    private final HttpServer server;
    private final List<String> appKeys;
    /** token → app key */
    private final Map<String, String> tokens = new HashMap<>();
    private final List<String> received = new ArrayList<>();
    private int devices;

    private CollectorServer(int port, String... appKeys) throws IOException {
        this.appKeys = Arrays.asList(appKeys);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Listens on 127.0.0.1 (port 0 = any free port) for the apps with these keys. */
    public static CollectorServer start(int port, String... appKeys) throws IOException {
        return new CollectorServer(port, appKeys);
    }

    /** The base URL to give as collector.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** What was uploaded, in order: "<path> <app key>: <body>". */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String value = query == null ? "" : URLDecoder.decode(query.substring(query.indexOf('=') + 1), StandardCharsets.UTF_8);
        JsonObject answer = new JsonObject();
        int status = 200;
        synchronized (this) {
            if (path.equals("/getMobileRedirectHost")) {
                answer.addProperty("status", "success");
                answer.addProperty("result", url().substring("http://".length()));
            } else if (path.equals("/initMobileApp")) {
                answer = connect(JsonParser.parseString(body).getAsJsonObject());
            } else if (path.equals("/uploadMobileData") && tokens.containsKey(value)
                    || path.equals("/mobileDiagnosticsData") && appKeys.contains(value)) {
                String appKey = tokens.getOrDefault(value, value);
                received.add(path + " " + appKey + ": " + body);
                System.out.println("collector: " + path + " from " + appKey + ": " + body);
                answer.addProperty("status", "success");
            } else {
                status = 403;
                answer.addProperty("status", "error");
                answer.addProperty("result", "unknown token or app key");
            }
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** A token for a known app, the device id it had (or a new one) and the upload settings. */
    private JsonObject connect(JsonObject request) {
        JsonObject answer = new JsonObject();
        String appKey = request.getAsJsonArray("app").get(1).getAsString();
        if (!appKeys.contains(appKey)) {
            answer.addProperty("status", "error");
            answer.addProperty("result", "unknown app key " + appKey);
            return answer;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, appKey);
        String did = request.get("did").getAsString();
        JsonObject cfg = new JsonObject();
        cfg.addProperty("interval", 60);
        cfg.addProperty("intervalOnIdle", 300);
        cfg.addProperty("actions", 100);
        cfg.addProperty("actionAge", 600);
        cfg.addProperty("enableErrTrace", true);
        cfg.addProperty("errs", 10);
        cfg.addProperty("errRspSize", 2048);
        cfg.addProperty("stackDepth", 20);
        cfg.addProperty("urlFilterMode", 0);
        JsonObject result = new JsonObject();
        result.addProperty("token", token);
        result.addProperty("did", did.isEmpty() ? "device-" + ++devices : did);
        result.addProperty("enabled", 1);
        result.add("cfg", cfg);
        answer.addProperty("status", "success");
        answer.add("result", result);
        return answer;
    }

    /** Arguments: port (0 = any free port), then the app keys it knows. Prints the base URL. */
    public static void main(String[] args) throws IOException {
        System.out.println(start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length)).url());
    }
}
