package com.meta.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's backend, which is outside this project: a small HTTP server on 127.0.0.1
 * that answers the SDK's JSON calls from the state its caller gives it. Each call is a POST to a
 * path and is answered with the envelope {code, message, data}. It serves the init and event
 * endpoints; other stand-ins add their own routes.
 */
public class BackendStub {
    /** One endpoint: the data of a code-200 answer, or a {@link Failure}. */
    public interface Route {
        Object handle(JsonObject body) throws Failure;
    }

    /** An answer with another code than 200. */
    public static class Failure extends Exception {
        final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, String[]> apps = new ConcurrentHashMap<>();
    private final List<JsonObject> requests = new CopyOnWriteArrayList<>();
    private final List<JsonObject> events = new CopyOnWriteArrayList<>();

    private BackendStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        route("sdk/init", this::init);
        route("sdk/event", body -> {
            JsonObject event = body.deepCopy();
            event.add("data", JsonParser.parseString(body.get("data").getAsString()));
            events.add(event);
            return null;
        });
    }

    public static BackendStub start() throws IOException {
        BackendStub stub = new BackendStub();
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to hand to ApiClient.setBaseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Registers a game: its secret and the init config (JSON) that init answers with. */
    public void addApp(String appId, String appSecret, String initConfigJson) {
        apps.put(appId, new String[]{appSecret, initConfigJson});
    }

    /** The bodies of the requests to path, oldest first. */
    public List<JsonObject> requests(String path) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject request : requests) {
            if (path.equals(request.get("path").getAsString())) {
                found.add(request.getAsJsonObject("body"));
            }
        }
        return found;
    }

    /** The data of each event of that name that has come in, oldest first. */
    public List<JsonObject> events(String kind) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject event : events) {
            JsonObject data = event.getAsJsonObject("data");
            if (kind.equals(data.get("kind").getAsString())) {
                found.add(data);
            }
        }
        return found;
    }

    private Object init(JsonObject body) throws Failure {
        String[] app = apps.get(string(body, "appId"));
        if (app == null || !app[0].equals(string(body, "appSecret"))) {
            throw new Failure(401, "unknown app or wrong secret");
        }
        return JsonParser.parseString(app[1]);
    }

    /** The member as text, or null where the body lacks it. */
    public static String string(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        JsonObject record = new JsonObject();
        record.addProperty("path", path);
        record.add("body", body);
        requests.add(record);
        JsonObject answer = new JsonObject();
        Route route = routes.get(path);
        try {
            if (route == null) {
                throw new Failure(404, "no such call: " + path);
            }
            answer.add("data", GSON.toJsonTree(route.handle(body)));
            answer.addProperty("code", 200);
            answer.addProperty("message", "ok");
        } catch (Failure e) {
            answer.addProperty("code", e.code);
            answer.addProperty("message", e.getMessage());
        } catch (RuntimeException e) {
            answer.addProperty("code", 500);
            answer.addProperty("message", String.valueOf(e));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
