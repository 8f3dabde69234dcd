// Backend stand-in: the server's in-memory state, seeded from seed.json (a classpath resource beside this class).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class State {

    /** Each top-level array of seed.json is a table of rows (users, categories, tasks, ...). */
    public final Map<String, List<JsonObject>> tables = new ConcurrentHashMap<>();
    /** Each other top-level value of seed.json (e.g. "version"). */
    public JsonObject settings = new JsonObject();
    /** accessToken to userKey. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** mobile to the last SMS code sent to it. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(100000);
    private final Random random = new Random();

    State() {
        reset();
    }

    /** Drops everything and loads seed.json again. */
    public synchronized void reset() {
        tables.clear();
        tokens.clear();
        smsCodes.clear();
        settings = new JsonObject();
        try (Reader in = new InputStreamReader(State.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(in).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonArray()) {
                    e.getValue().getAsJsonArray().forEach(row -> table(e.getKey()).add(row.getAsJsonObject()));
                } else {
                    settings.add(e.getKey(), e.getValue());
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("stubserver/seed.json", e);
        }
    }

    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
    }

    /** The first row of table whose field equals value, or null. */
    public JsonObject find(String table, String field, String value) {
        List<JsonObject> rows = findAll(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public List<JsonObject> findAll(String table, String field, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (value != null && !value.isEmpty() && value.equals(str(row, field))) {
                rows.add(row);
            }
        }
        return rows;
    }

    public JsonObject insert(String table, JsonObject row) {
        table(table).add(row);
        return row;
    }

    public String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** A field as text, "" when absent or null. */
    public static String str(JsonObject row, String field) {
        JsonElement value = row == null ? null : row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** A field as a number, 0 when absent or not a number. */
    public static double num(JsonObject row, String field) {
        try {
            return Double.parseDouble(str(row, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** A copy of row without the given fields. */
    public static JsonObject copy(JsonObject row, String... without) {
        JsonObject copy = row.deepCopy();
        for (String field : without) {
            copy.remove(field);
        }
        return copy;
    }

    /** Page number page (from 1) of rows, size rows a page. */
    public static <T> List<T> page(List<T> rows, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
    }

    public JsonObject user(String userKey) {
        return find("users", "userKey", userKey);
    }

    public JsonObject userByToken(String token) {
        String userKey = token == null ? null : tokens.get(token);
        return userKey == null ? null : user(userKey);
    }

    public String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(user, "userKey"));
        return token;
    }

    public void expireToken(String token) {
        tokens.remove(token);
    }

    public synchronized JsonObject newUser(String mobile, String nickname) {
        JsonObject user = new JsonObject();
        user.addProperty("userKey", nextId());
        user.addProperty("username", mobile);
        user.addProperty("mobile", mobile);
        user.addProperty("password", "");
        user.addProperty("nickname", nickname);
        user.addProperty("headimgurl", "");
        user.addProperty("gender", 1);
        user.addProperty("myInvite", Long.toString(ids.incrementAndGet(), 36).toUpperCase(Locale.US));
        user.addProperty("otherInvite", "");
        user.addProperty("openId", "");
        user.addProperty("wechetname", "");
        user.addProperty("balance", money(0));
        return insert("users", user);
    }

    /** Moves the user's balance by delta and records a bill; false (and nothing moved) when it would go below 0. */
    public synchronized boolean addBalance(JsonObject user, double delta, String title) {
        double balance = num(user, "balance") + delta;
        if (balance < -0.000001) {
            return false;
        }
        user.addProperty("balance", money(balance));
        JsonObject bill = new JsonObject();
        bill.addProperty("billId", nextId());
        bill.addProperty("userKey", str(user, "userKey"));
        bill.addProperty("amount", money(delta));
        bill.addProperty("balance", money(balance));
        bill.addProperty("title", title);
        bill.addProperty("time", now());
        insert("bills", bill);
        return true;
    }

    /** Generates and keeps a 6-digit code for mobile. */
    public String sendSms(String mobile) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        return code;
    }

    /** The last code sent to mobile, or null. */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public boolean checkSms(String mobile, String code) {
        return code != null && !code.isEmpty() && code.equals(smsCodes.get(mobile));
    }
}
