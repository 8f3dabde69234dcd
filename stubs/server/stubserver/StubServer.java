// Backend stand-in: the app's HTTP server on 127.0.0.1, answering the envelope that ResponseParser reads.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StubServer {

    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    /** An answer: an HTTP status, a content type and a body. */
    public static class Reply {
        public final int status;
        public final String type;
        public final byte[] body;
        public final Map<String, String> headers = new HashMap<>();

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Thrown by a route (or req.user()) to answer with its reply at once. */
    public static class Fail extends RuntimeException {
        public final Reply reply;

        public Fail(Reply reply) {
            super(new String(reply.body, StandardCharsets.UTF_8));
            this.reply = reply;
        }
    }

    public static final String LOGIN_EXPIRED = "10020";
    public static final String LOGIN_URL = "stj://app/login";
    public static final Gson GSON = new Gson();
    private static StubServer instance;

    public final State state = new State();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final List<Req> log = new CopyOnWriteArrayList<>();
    private HttpServer http;

    /** Starts the shared server (once), registers every XxxRoutes class and points the app's stj.server at it. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                StubServer s = new StubServer();
                s.registerAll();
                s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                s.http.createContext("/", s::serve);
                s.http.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                s.http.start();
                instance = s;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        System.setProperty("stj.server", instance.baseUrl());
        return instance;
    }

    public static StubServer get() {
        return start();
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            instance = null;
            System.clearProperty("stj.server");
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Registers a handler for a path without leading '/'; a path ending in '*' matches by prefix. */
    public void on(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Requests received so far, oldest first. */
    public List<Req> requests() {
        return log;
    }

    /** The last request to path, or null. */
    public Req last(String path) {
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).path.equals(path)) {
                return log.get(i);
            }
        }
        return null;
    }

    /** Device headers (headInfo) of the last request that carried them. */
    public Map<String, String> lastHeadInfo() {
        for (int i = log.size() - 1; i >= 0; i--) {
            if (!log.get(i).headInfo.isEmpty()) {
                return log.get(i).headInfo;
            }
        }
        return new HashMap<>();
    }

    private void registerAll() throws Exception {
        String[] names = new File(StubServer.class.getResource("StubServer.class").toURI()).getParentFile().list();
        Arrays.sort(names);
        for (String name : names) {
            if (name.endsWith("Routes.class")) {
                Class.forName("stubserver." + name.substring(0, name.length() - 6))
                        .getMethod("register", StubServer.class).invoke(null, this);
            }
        }
    }

    private Handler find(String path) {
        Handler handler = routes.get(path);
        String best = "";
        for (String key : routes.keySet()) {
            if (handler == null && key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1)) && key.length() > best.length()) {
                best = key;
            }
        }
        return handler != null ? handler : routes.get(best);
    }

    private void serve(HttpExchange ex) {
        Reply reply;
        try {
            Req req = new Req(this, ex);
            log.add(req);
            Handler handler = find(req.path);
            if (handler == null) {
                reply = new Reply(404, "text/plain", ("no route " + req.path).getBytes(StandardCharsets.UTF_8));
            } else if (req.params.containsKey("sign") && !req.params.get("sign").equals(sign(req.params))) {
                reply = fail("10001", "签名错误");
            } else {
                reply = handler.handle(req);
            }
        } catch (Fail f) {
            reply = f.reply;
        } catch (Exception e) {
            e.printStackTrace();
            reply = fail("500", "服务器内部错误: " + e);
        }
        try {
            reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            ex.getResponseHeaders().set("Content-Type", reply.type);
            spellNames(ex.getResponseHeaders(), reply.headers.keySet());
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            ex.getResponseBody().write(reply.body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /**
     * The JDK keeps header names as "Content-type"; the OSS SDK looks its headers up by their exact names
     * (Content-Type, ETag, x-oss-...), so they are written as given (needs --add-opens jdk.httpserver/com.sun.net.httpserver).
     */
    @SuppressWarnings("unchecked")
    private static void spellNames(com.sun.net.httpserver.Headers headers, java.util.Set<String> names) {
        try {
            java.lang.reflect.Field field = com.sun.net.httpserver.Headers.class.getDeclaredField("map");
            field.setAccessible(true);
            Map<String, List<String>> map = (Map<String, List<String>>) field.get(headers);
            List<String> all = new java.util.ArrayList<>(names);
            all.add("Content-Type");
            for (String name : all) {
                List<String> values = map.remove(name.substring(0, 1).toUpperCase(java.util.Locale.ROOT) + name.substring(1).toLowerCase(java.util.Locale.ROOT));
                if (values != null) {
                    map.put(name, values);
                }
            }
        } catch (Exception e) {
            // left as the JDK spells them
        }
    }

    /** MD5 hex of the sorted non-empty key=value pairs joined by '&', "sign" left out (as RequestSigner.sign). */
    public static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign") && e.getValue() != null && !e.getValue().isEmpty()) {
                text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The inverse of RequestSigner.encrypt. */
    public static String decrypt(String t) {
        return new String(Base64.getDecoder().decode(t), StandardCharsets.UTF_8);
    }

    public static Reply json(JsonObject body) {
        return new Reply(200, "application/json;charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Reply ok(Object data) {
        return ok(data, "成功");
    }

    /** The success envelope; data (any Gson-serialisable value, or null for none) goes under "data". */
    public static Reply ok(Object data, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", "0");
        body.addProperty("status", "0");
        body.addProperty("message", message);
        if (data != null) {
            body.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        }
        return json(body);
    }

    public static Reply fail(String code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("status", code);
        body.addProperty("message", message);
        if (LOGIN_EXPIRED.equals(code)) {
            body.addProperty("loginUrl", LOGIN_URL);
        }
        return json(body);
    }

    /** A request as the app sends it: query/form params (the t of encrypted calls decoded into them) and headInfo. */
    public static class Req {
        public final StubServer server;
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headInfo = new HashMap<>();
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Req(StubServer server, HttpExchange ex) throws Exception {
            this.server = server;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            headers = new HashMap<>(ex.getRequestHeaders());
            body = ex.getRequestBody().readAllBytes();
            parseForm(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
            String t = params.remove("t");
            if (t != null) {
                new JsonParser().parse(decrypt(t)).getAsJsonObject().entrySet()
                        .forEach(e -> params.put(e.getKey(), e.getValue().getAsString()));
            }
            String head = ex.getRequestHeaders().getFirst("headInfo");
            if (head != null) {
                new JsonParser().parse(new JsonParser().parse(head).getAsJsonObject().get("content").getAsString())
                        .getAsJsonObject().entrySet().forEach(e -> headInfo.put(e.getKey(), e.getValue().getAsString()));
            }
        }

        private void parseForm(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        /** A parameter, "" when absent. */
        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public State state() {
            return server.state;
        }

        /** The user of the accessToken, or null. */
        public JsonObject userOrNull() {
            return server.state.userByToken(param("accessToken"));
        }

        /** The user of the accessToken; an unknown or expired token answers the login-expiry envelope. */
        public JsonObject user() {
            JsonObject user = userOrNull();
            if (user == null) {
                throw new Fail(fail(LOGIN_EXPIRED, "登录已过期，请重新登录"));
            }
            return user;
        }
    }
}
