package dk.velberel.bnet.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the BNet day-care server (its REST API under /api, and the NemID sign-in page),
 * which cannot be had. It keeps its data in memory, seeded from stubs/server/seed.json when it
 * starts, answers every request dk.velberel.bnet.api.VolleyFeedHandles sends (see the README,
 * the route table in {@link Routes} and {@link FormRoutes}) and changes the data on writes.
 * <p>
 * Sessions: POST /api/session (or PUT /api/session/challenge, or the NemID page) hands out a token;
 * every other call must carry it in the header X-SessionToken, else 401. SMS codes, e-mails and new
 * passwords the server "sends" are printed and kept in {@link #outbox()}.
 * <p>
 * Start: {@code StubServer.start(port)} in-process (port 0 = a free port), or
 * {@code java ... dk.velberel.bnet.stubserver.StubServer [port] [seed.json]} (default 8080).
 */
public class StubServer {

    /** One request as the handlers see it. */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> query;
        final byte[] body;
        final Headers headers;
        final String base;
        int userId;

        Req(Map<String, String> query, byte[] body, Headers headers) {
            this.query = query;
            this.body = body;
            this.headers = headers;
            this.base = "http://" + headers.getFirst("Host") + "/api";
        }

        /** A path parameter, else a query parameter (null when neither is there). */
        String s(String name) {
            String value = params.get(name);
            return value != null ? value : query.get(name);
        }

        int i(String name) {
            String value = s(name);
            if (value == null || value.isEmpty()) return 0;
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new HttpError(400, "Not a number: " + name + "=" + value);
            }
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The JSON body, which must be of the given type (else 400). */
        <T extends JsonElement> T json(Class<T> type) {
            try {
                JsonElement element = JsonParser.parseString(text());
                if (!type.isInstance(element)) throw new HttpError(400, "A JSON body of type " + type.getSimpleName() + " is required");
                return type.cast(element);
            } catch (com.google.gson.JsonParseException e) {
                throw new HttpError(400, "Invalid JSON: " + e.getMessage());
            }
        }

        JsonObject obj() {
            return json(JsonObject.class);
        }

        JsonArray arr() {
            return json(JsonArray.class);
        }

        /** The parts of a multipart/form-data body: name → text, and name → bytes in files. */
        Map<String, String> form(Map<String, byte[]> files) {
            String type = headers.getFirst("Content-Type");
            int at = type == null ? -1 : type.indexOf("boundary=");
            if (at < 0) throw new HttpError(400, "multipart/form-data expected");
            byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            Map<String, String> fields = new LinkedHashMap<>();
            int start = indexOf(body, boundary, 0);
            while (start >= 0) {
                int headStart = start + boundary.length + 2;
                int next = indexOf(body, boundary, headStart);
                if (next < 0 || headStart > body.length) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
                String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
                byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
                String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=")) {
                    files.put(name, data);
                } else {
                    fields.put(name, new String(data, StandardCharsets.UTF_8));
                }
                start = next;
            }
            return fields;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }

    /** An answer other than 200 with JSON or text: a status, a content type, bytes, headers. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] data;
        final Map<String, String> headers = new HashMap<>();

        Raw(int status, String type, byte[] data) {
            this.status = status;
            this.type = type;
            this.data = data;
        }

        static Raw html(int status, String html) {
            return new Raw(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An error answer; the body is {"Title", "Message"} (GenericErrorModel) unless given. */
    static final class HttpError extends RuntimeException {
        final int status;
        final JsonElement body;

        HttpError(int status, String message) {
            this(status, message, null);
        }

        HttpError(int status, String message, JsonElement body) {
            super(message);
            this.status = status;
            this.body = body;
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final boolean open;
        final Handler handler;

        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method;
            this.segments = pattern.substring(1).split("/", -1);
            this.open = open;
            this.handler = handler;
        }

        int literals() {
            int n = 0;
            for (String segment : segments) if (!segment.startsWith("{")) n++;
            return n;
        }

        boolean matches(String method, String[] path, Map<String, String> params) {
            if (!this.method.equals(method) || path.length != segments.length) return false;
            Map<String, String> found = new HashMap<>();
            for (int i = 0; i < segments.length; i++) {
                if (segments[i].startsWith("{")) {
                    found.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return false;
                }
            }
            params.putAll(found);
            return true;
        }
    }

    final Store store;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final List<JsonObject> outbox = new ArrayList<>();
    private HttpServer http;
    private ExecutorService executor;

    StubServer(Store store) {
        this.store = store;
        Routes.register(this);
        Attendance.register(this);
        FormRoutes.register(this);
    }

    /** Starts a server on 127.0.0.1:port (0: any free port) with the data of the default seed file. */
    public static StubServer start(int port) throws IOException {
        return start(port, defaultSeed());
    }

    public static StubServer start(int port, Path seed) throws IOException {
        StubServer server = new StubServer(Store.load(seed));
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::serve);
        server.executor = Executors.newFixedThreadPool(4);
        server.http.setExecutor(server.executor);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address the app's setting bnet.server.url takes: http://127.0.0.1:port/api. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api";
    }

    /** What the server has "sent" so far (SMS codes, e-mails, new passwords): {To, Text}, oldest first. */
    public synchronized List<JsonObject> outbox() {
        return new ArrayList<>(outbox);
    }

    /** The latest two-factor code sent for a user name, or null. */
    public synchronized String challengeCode(String username) {
        JsonObject account = store.find("accounts", "Username", username);
        return account == null || !account.has("Challenge") ? null : account.getAsJsonObject("Challenge").get("Code").getAsString();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port, args.length > 1 ? Paths.get(args[1]) : defaultSeed());
        System.out.println("BNet stand-in server on " + server.baseUrl() + " (NemID page: " + server.baseUrl() + "/nemid)");
    }

    /** stubs/server/seed.json of the project (the working directory or the one above target/test-classes). */
    static Path defaultSeed() {
        String property = System.getProperty("bnet.seed");
        if (property != null) return Paths.get(property);
        Path here = Paths.get("stubs/server/seed.json");
        if (here.toFile().exists()) return here;
        try {
            Path classes = Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return classes.getParent().getParent().resolve("stubs/server/seed.json");
        } catch (Exception e) {
            return here;
        }
    }

    // ------------------------------------------------------------------ routes

    /** A route that needs a session. */
    void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, false, handler));
    }

    /** A route open without a session (login and what comes before it). */
    void open(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, true, handler));
    }

    synchronized String newSession(int userId) {
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    synchronized void send(String to, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("To", to);
        message.addProperty("Text", text);
        outbox.add(message);
        System.out.println("[bnet stand-in] to " + to + ": " + text);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Object answer;
        try {
            answer = dispatch(exchange);
        } catch (HttpError e) {
            JsonElement body = e.body;
            if (body == null) {
                JsonObject error = new JsonObject();
                error.addProperty("Title", "Error " + e.status);
                error.addProperty("Message", e.getMessage());
                body = error;
            }
            answer = new Raw(e.status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            answer = new Raw(500, "application/json; charset=utf-8",
                    ("{\"Title\":\"Error 500\",\"Message\":" + new com.google.gson.JsonPrimitive(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
        }
        Raw raw;
        if (answer instanceof Raw) {
            raw = (Raw) answer;
        } else if (answer instanceof JsonElement) {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api";
            raw = new Raw(200, "application/json; charset=utf-8", Store.GSON.toJson((JsonElement) answer).replace("{BaseUrl}", base).getBytes(StandardCharsets.UTF_8));
        } else {
            raw = new Raw(200, "text/plain; charset=utf-8", (answer == null ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", raw.type);
        raw.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        exchange.sendResponseHeaders(raw.status, raw.data.length == 0 ? -1 : raw.data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(raw.data);
        }
    }

    private Object dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getRawPath();
        if (!path.startsWith("/api/")) throw new HttpError(404, "No such address: " + path);
        String[] segments = path.substring(5).split("/", -1);
        for (int i = 0; i < segments.length; i++) segments[i] = URLDecoder.decode(segments[i], "UTF-8");
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String method = exchange.getRequestMethod();
        Route best = null;
        Req request = null;
        for (Route route : routes) {
            Req r = new Req(query, body, exchange.getRequestHeaders());
            if (route.matches(method, segments, r.params) && (best == null || route.literals() > best.literals())) {
                best = route;
                request = r;
            }
        }
        if (best != null) {
            synchronized (this) {
                if (!best.open) {
                    Integer userId = sessions.get(exchange.getRequestHeaders().getFirst("X-SessionToken"));
                    if (userId == null) throw new HttpError(401, "Not signed in");
                    request.userId = userId;
                    for (String own : new String[]{"UserId", "ProxyObjectId"}) {
                        if (request.params.containsKey(own) && request.i(own) != userId) throw new HttpError(403, "Not your user: " + request.params.get(own));
                    }
                }
                return best.handler.handle(request);
            }
        }
        throw new HttpError(404, "No route for " + method + " " + path);
    }
}
