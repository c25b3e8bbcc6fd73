/*
 * Stand-in for the app's backend, which can't be had here: a plain HTTP server (JDK only) on 127.0.0.1.
 * It stands in for PubNub's presence service too: the served PubNub client, pointed here by ConfigHelper, sends plain GETs
 * (v2/subscribe/..., v2/presence/...; stubs/README.md), answered like any other request.
 * It answers each request from JSON data that it is given, keyed by method and path ("GET employee/me"; a key with the query,
 * "GET notification?page=1", wins over the bare path), records every request it receives, and lets writes change later reads:
 * a PUT stores its body as what a later GET of the same path returns, a POST to a path whose GET answer is a JSON array adds
 * its body to that array, and a DELETE removes the GET answer of its path. A request that nothing answers gets 404.
 * Data comes from a test (answer(...)) or from a JSON file: {"GET employee/me": {"status": 200, "body": {...}}, ...}.
 * It stands in for Tenor's GIF API too ("GET tenor/search?…&q=cat", "GET tenor/featured") when "workmates.tenor" points at its tenor/.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {
    public static class Request {
        public final String method, path, query, body;
        public final Map<String, List<String>> headers;

        Request(String method, String path, String query, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue().get(0);
            }
            return null;
        }
    }

    private static class Answer {
        final int status;
        final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private final Map<String, Answer> _answers = new ConcurrentHashMap<>();
    private final List<Request> _requests = new ArrayList<>();
    private HttpServer _server;

    public StandInServer answer(String method, String path, int status, String body) {
        _answers.put(method + " " + path, new Answer(status, body));
        return this;
    }

    public StandInServer load(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : data.entrySet()) {
                JsonObject a = e.getValue().getAsJsonObject();
                JsonElement body = a.get("body");
                int status = a.has("status") ? a.get("status").getAsInt() : 200;
                _answers.put(e.getKey(), new Answer(status, body == null ? "" : body.isJsonPrimitive() ? body.getAsString() : body.toString()));
            }
        }
        return this;
    }

    public int start(int port) throws IOException {
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        _server.createContext("/", this::handle);
        _server.start();
        return _server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + _server.getAddress().getPort() + "/";
    }

    public void stop() {
        _server.stop(0);
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(_requests);
    }

    /** The last request of this method whose path is the given one, or null. */
    public synchronized Request last(String method, String path) {
        for (int i = _requests.size() - 1; i >= 0; i--) {
            Request r = _requests.get(i);
            if (r.method.equals(method) && r.path.equals(path)) return r;
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath().replaceFirst("^/+", "");
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            _requests.add(new Request(method, path, query, exchange.getRequestHeaders(), body));
        }
        Answer answer = query == null ? null : _answers.get(method + " " + path + "?" + query);
        if (answer == null) answer = _answers.get(method + " " + path);
        write(method, path, body);
        byte[] bytes = answer == null ? new byte[0] : answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        int status = answer == null ? 404 : answer.status;
        exchange.sendResponseHeaders(status, status == 204 || bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void write(String method, String path, String body) {
        String read = "GET " + path;
        if (method.equals("PUT")) {
            _answers.put(read, new Answer(200, body));
        } else if (method.equals("DELETE")) {
            _answers.remove(read);
        } else if (method.equals("POST") && _answers.containsKey(read) && !body.isEmpty()) {
            JsonElement list = JsonParser.parseString(_answers.get(read).body);
            if (list.isJsonArray()) {
                JsonArray array = list.getAsJsonArray();
                array.add(JsonParser.parseString(body));
                _answers.put(read, new Answer(200, new Gson().toJson(array)));
            }
        }
    }
}
