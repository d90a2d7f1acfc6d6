/*
 * Stand-in for the SDK's own servers (placement config, bid, bidding config, postback, reward
 * callback, promo, IAP order query, device report): one loopback HTTP server that answers each
 * endpoint the code calls from the data files in stubs/server/ (one JSON file per feature).
 *
 * A data file maps a path to a route: {"/path": {"key": "pid", "answers": {"<value>": {...}}}}; a path
 * that stands in several files has the answers of all of them.
 * The answer is looked up by the request's "key" (a query or form parameter, or a top-level field
 * of a JSON body; several keys joined with "|" give "a|b"); "*" answers any other value and a value
 * with no answer gets 404. An answer is a JSON value sent as it is, or {"status": N, "body": ...}.
 * In answers, ${base} stands for the server's own address and ${now} for the time in milliseconds.
 * Files under stubs/server/files/ are served at /files/ (creatives). Every request is logged.
 */
package com.talvirio.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StubServer {

    /** The system property through which the SDK finds its servers. */
    public static final String URL_PROPERTY = "telnono.server.url";

    private static final File DATA_DIR = new File(System.getProperty("telnono.stub.data", "stubs/server"));

    private final HttpServer server;
    private final Map<String, JsonObject> routes = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private StubServer() throws IOException {
        File[] files = DATA_DIR.listFiles((dir, name) -> name.endsWith(".json"));
        if (files != null) {
            for (File file : files) {
                JsonObject data = JsonParser.parseString(read(file)).getAsJsonObject();
                for (String path : data.keySet()) {
                    JsonObject route = data.getAsJsonObject(path);
                    JsonObject known = routes.putIfAbsent(path, route);
                    if (known != null) {
                        // the same path in another file adds its answers
                        route.getAsJsonObject("answers").entrySet().forEach(
                                e -> known.getAsJsonObject("answers").add(e.getKey(), e.getValue()));
                    }
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free loopback port and points the SDK's setting at it. */
    public static StubServer start() throws IOException {
        StubServer stub = new StubServer();
        System.setProperty(URL_PROPERTY, stub.url(""));
        return stub;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    /** Each request as "METHOD /path?query", with " body" when it had one. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                + (body.isEmpty() ? "" : " " + body));
        if (path.startsWith("/files/")) {
            File file = new File(DATA_DIR, path.substring(1));
            if (file.isFile() && !path.contains("..")) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
            return;
        }
        JsonObject route = routes.get(path);
        if (route == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        Map<String, String> params = new HashMap<>();
        addParams(params, query);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.trim().startsWith("{")) {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            for (String name : json.keySet()) {
                JsonElement value = json.get(name);
                params.put(name, value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        } else if (contentType != null && contentType.contains("form")) {
            addParams(params, body);
        }
        StringBuilder key = new StringBuilder();
        if (route.has("key")) {
            for (String name : route.get("key").getAsString().split("\\|")) {
                if (key.length() > 0) {
                    key.append('|');
                }
                key.append(params.get(name));
            }
        }
        JsonObject answers = route.getAsJsonObject("answers");
        JsonElement answer = answers.has(key.toString()) ? answers.get(key.toString()) : answers.get("*");
        if (answer == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        int status = 200;
        if (answer.isJsonObject() && answer.getAsJsonObject().has("status")) {
            status = answer.getAsJsonObject().get("status").getAsInt();
            answer = answer.getAsJsonObject().get("body");
        }
        String text = answer == null ? "" : answer.isJsonPrimitive() ? answer.getAsString() : answer.toString();
        text = text.replace("${base}", url("")).replace("${now}", String.valueOf(System.currentTimeMillis()));
        send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void addParams(Map<String, String> params, String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
