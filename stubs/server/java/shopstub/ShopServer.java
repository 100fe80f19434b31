/*
 * Stand-in for the shop's server (the "ordering/" PHP backend), not the real thing.
 * In-memory only, for this machine only: it listens on 127.0.0.1, loads users, menus,
 * products and branches from /shopstub/shop.json on each start(), and forgets everything
 * on stop(). It implements the HTTP API described in the project contract.
 */
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShopServer {
    private static final String[] USER_FIELDS = {"username", "first_name", "last_name", "email", "phone_mobile",
            "street", "city", "country", "alt_street", "alt_city", "alt_country", "lati1", "longi1", "lati2", "longi2"};
    private static final String[] HOME_FIELDS = {"street", "city", "country", "lati1", "longi1"};
    private static final String[] WORK_FIELDS = {"alt_street", "alt_city", "alt_country", "lati2", "longi2"};

    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService pool;
    private String basePath;

    private JSONArray menus, products, branches;
    private final List<JSONObject> users = new ArrayList<>();   // stored users keep "password" too
    private final Map<String, String> tokens = new HashMap<>(); // token -> user id
    private final List<JSONObject> orders = new ArrayList<>();
    private int nextUserId = 1, nextOrderId = 1;

    /** A response: status, content type and body bytes. */
    private static final class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        static Reply text(int status, String s) { return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
        static Reply json(Object o) { return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8)); }
    }

    public static ShopServer start(String serverBaseUrl) throws IOException {
        URI uri = URI.create(serverBaseUrl);
        ShopServer s = new ShopServer();
        s.basePath = uri.getPath().endsWith("/") ? uri.getPath() : uri.getPath() + "/";
        try {
            s.load();
        } catch (JSONException e) {
            throw new IOException("bad /shopstub/shop.json", e);
        }
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort() == -1 ? 80 : uri.getPort()), 0);
        s.pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "shopstub"); t.setDaemon(true); return t; });
        s.server.setExecutor(s.pool);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public synchronized void setOrderStatus(String orderId, String status) {
        for (JSONObject o : orders) if (o.optString("id").equals(orderId)) put(o, "status", status);
    }

    private synchronized void load() throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(readResource("/shopstub/shop.json"), StandardCharsets.UTF_8));
        menus = data.getJSONArray("menus");
        products = data.getJSONArray("products");
        branches = data.getJSONArray("branches");
        JSONArray u = data.getJSONArray("users");
        for (int i = 0; i < u.length(); i++) {
            JSONObject user = u.getJSONObject(i);
            users.add(user);
            nextUserId = Math.max(nextUserId, Integer.parseInt(user.getString("id")) + 1);
        }
    }

    private static byte[] readResource(String name) throws IOException {
        try (InputStream in = ShopServer.class.getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = path.startsWith(basePath) ? route(path.substring(basePath.length()), query, body) : null;
        } catch (JSONException | RuntimeException e) {
            reply = Reply.text(400, "0");
        }
        if (reply == null) reply = Reply.text(404, "Not found");
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String path, Map<String, String> q, String body) throws IOException, JSONException {
        if (path.startsWith("assets/images/menu_groups/") || path.startsWith("assets/images/menu_items/")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (name.isEmpty() || name.startsWith(".")) return null;
            byte[] png = readResource("/shopstub/images/" + path.substring("assets/images/".length()));
            return png == null ? null : new Reply(200, "image/png", png);
        }
        switch (path) {
            case "orderingRequests/getMenus.php": return Reply.json(menus);
            case "orderingRequests/getProducts.php": return Reply.json(products);
            case "orderingRequests/validateForm.php": return validateForm(q.get("type"), q.getOrDefault("value", ""));
            case "orderingRequests/register.php": return register(new JSONObject(body));
            case "orderingRequests/updateProfile.php": return updateProfile(new JSONObject(body));
            case "orderingRequests/login.php": return login(new JSONObject(body));
            case "orderingRequests/getClosestBranch.php": return closestBranch(q.get("latitude"), q.get("longitude"));
            case "orderingRequests/sendOrder.php": return sendOrder(new JSONArray(body));
            case "orderingRequests/getOrdersForUser.php": return ordersForUser(q.getOrDefault("user", ""));
            default: return null;
        }
    }

    private synchronized Reply validateForm(String type, String value) {
        if ("phone".equals(type)) return Reply.text(200, findBy("phone_mobile", value, false) != null ? "1" : "0");
        if ("username".equals(type)) return Reply.text(200, findBy("username", value, true) != null ? "1" : "0");
        return Reply.text(400, "0");
    }

    private synchronized Reply register(JSONObject in) {
        String username = in.optString("username"), password = in.optString("password");
        if (username.isEmpty() || password.isEmpty() || password.equals("NULL")) return Reply.text(400, "0");
        String phone = in.optString("phone_mobile");
        if (findBy("username", username, true) != null || (!phone.isEmpty() && findBy("phone_mobile", phone, false) != null))
            return Reply.text(409, "0");
        JSONObject user = new JSONObject();
        put(user, "id", String.valueOf(nextUserId++));
        put(user, "password", password);
        applyUserData(user, in);
        users.add(user);
        return Reply.json(publicUser(user));
    }

    private synchronized Reply updateProfile(JSONObject in) {
        JSONObject user = findBy("id", in.optString("id"), false);
        if (user == null) return Reply.text(404, "0");
        String username = in.optString("username");
        JSONObject other = findBy("username", username, true);
        if (other != null && other != user) return Reply.text(409, "0");
        String password = in.optString("password");
        if (!password.isEmpty() && !password.equals("NULL")) put(user, "password", password);
        String oldUsername = user.optString("username"), oldPhone = user.optString("phone_mobile");
        applyUserData(user, in);
        if (username.isEmpty()) put(user, "username", oldUsername);
        if (in.optString("phone_mobile").isEmpty()) put(user, "phone_mobile", oldPhone);
        return Reply.json(publicUser(user));
    }

    private synchronized Reply login(JSONObject in) {
        JSONObject user = null;
        if (in.has("access_token")) {
            String id = tokens.get(in.optString("access_token"));
            if (id != null) user = findBy("id", id, false);
        } else if (in.has("username") && in.has("password")) {
            JSONObject u = findBy("username", in.optString("username"), true);
            if (u != null && u.optString("password").equals(in.optString("password"))) user = u;
        }
        if (user == null) return Reply.text(403, "0");
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        tokens.put(token.toString(), user.optString("id"));
        JSONObject out = new JSONObject();
        put(out, "access_token", token.toString());
        put(out, "user", publicUser(user));
        return Reply.json(out);
    }

    private synchronized Reply closestBranch(String lat, String lng) throws JSONException {
        double la, lo;
        try {
            la = Double.parseDouble(lat);
            lo = Double.parseDouble(lng);
        } catch (NumberFormatException | NullPointerException e) {
            return Reply.text(400, "0");
        }
        if (Double.isNaN(la) || Double.isNaN(lo) || Double.isInfinite(la) || Double.isInfinite(lo)) return Reply.text(400, "0");
        JSONObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < branches.length(); i++) {
            JSONObject b = branches.getJSONObject(i);
            double d = distance(la, lo, b.getDouble("latitude"), b.getDouble("longitude"));
            if (d < bestDistance) { bestDistance = d; best = b; }
        }
        return best == null ? Reply.text(400, "0") : Reply.json(best);
    }

    /** Great-circle (haversine) distance in km. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private synchronized Reply sendOrder(JSONArray in) throws JSONException {
        JSONObject header = new JSONObject();
        JSONArray lines = new JSONArray();
        for (int i = 0; i < in.length(); i++) {
            JSONObject o = in.getJSONObject(i);
            if (o.has("ID")) lines.put(o);
            else for (java.util.Iterator<String> k = o.keys(); k.hasNext(); ) { String key = k.next(); header.put(key, o.get(key)); }
        }
        String userId = header.has("USER_ID") ? header.get("USER_ID").toString() : "";
        if (findBy("id", userId, false) == null || header.optInt("BRANCH", -1) == -1 || lines.length() == 0)
            return Reply.text(400, "0");
        JSONObject order = new JSONObject();
        order.put("id", String.valueOf(nextOrderId++));
        order.put("user_id", userId);
        order.put("status", "pending");
        order.put("date_entered", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
        order.put("price", header.optDouble("PRICE", 0));
        order.put("branch", header.optInt("BRANCH"));
        order.put("address", header.optString("ADDRESS"));
        order.put("payment", header.optInt("PAYMENT"));
        order.put("lines", lines);
        orders.add(order);
        return Reply.text(200, order.getString("id"));
    }

    private synchronized Reply ordersForUser(String userId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : orders) {
            if (!o.getString("user_id").equals(userId)) continue;
            JSONObject row = new JSONObject();
            for (String k : new String[]{"id", "status", "date_entered", "price", "address"}) row.put(k, o.get(k));
            out.put(row);
        }
        out.put(new JSONObject().put("count", out.length()));
        return Reply.json(out);
    }

    private JSONObject findBy(String field, String value, boolean ignoreCase) {
        if (value == null || value.isEmpty()) return null;
        for (JSONObject u : users) {
            String v = u.optString(field);
            if (ignoreCase ? v.equalsIgnoreCase(value) : v.equals(value)) return u;
        }
        return null;
    }

    /** Copies the user-data fields; home/work fields only when the matching flag is 1. */
    private static void applyUserData(JSONObject user, JSONObject in) {
        for (String f : USER_FIELDS) put(user, f, in.optString(f));
        int home = in.optInt("has_home_address"), work = in.optInt("has_work_address");
        put(user, "has_home_address", home);
        put(user, "has_work_address", work);
        if (home != 1) for (String f : HOME_FIELDS) put(user, f, "");
        if (work != 1) for (String f : WORK_FIELDS) put(user, f, "");
    }

    private static JSONObject publicUser(JSONObject user) {
        JSONObject out = new JSONObject();
        put(out, "id", user.optString("id"));
        for (String f : USER_FIELDS) put(out, f, user.optString(f));
        return out;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }
}
