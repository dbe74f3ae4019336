// Replacement of the lordatec REST server for runs and tests: an HTTP server on 127.0.0.1 that keeps
// each JSON object posted to /a/rest/g/c/pm under a new id and returns it from /a/rest/g/s/<id>.
package com.torverel.stub.lordatec;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** A post answers the object as kept, with its "id"; a get of an unknown id answers 404. */
public class LordatecServer {
    private final HttpServer server;
    private final Map<String, JsonObject> kept = new LinkedHashMap<>();

    private LordatecServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/a/rest/g/", this::handle);
        server.start();
    }

    /** Listens on 127.0.0.1 (port 0 = any free port). */
    public static LordatecServer start(int port) throws IOException {
        return new LordatecServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        JsonObject answer = null;
        int status = 200;
        synchronized (kept) {
            if (path.equals("/a/rest/g/c/pm") && exchange.getRequestMethod().equals("POST")) {
                try {
                    answer = JsonParser.parseString(body).getAsJsonObject();
                    answer.addProperty("id", String.valueOf(kept.size() + 1));
                    kept.put(answer.get("id").getAsString(), answer);
                } catch (RuntimeException e) {
                    status = 400; // not a JSON object
                }
            } else if (path.startsWith("/a/rest/g/s/")) {
                answer = kept.get(path.substring("/a/rest/g/s/".length()));
            }
        }
        byte[] out = (answer == null ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null && status == 200 ? 404 : status, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** Argument: the port (0 = any free port). Prints the base URL to give as -Dlordatec.url. */
    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }
}
