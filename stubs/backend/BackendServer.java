// Stand-in for the SDK's backend (account and order service) and its web pages, for runs and
// tests on this machine. One local HTTP server answers the signed form POSTs to /gamesdk/<name>
// and the /web/ pages, computing every answer from the request and what it holds in memory.
package backend;

import app.net.SignatureUtils;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    /** ttk_game_appSecret from the manifest ("ttk_local_app_secret") after TGameSDK.init strips "ttk_". */
    public static final String DEFAULT_APP_SECRET = "local_app_secret";
    private static final long TOKEN_LIFETIME_MILLIS = 2L * 60 * 60 * 1000;
    private static final String[] RECORDED_HEADERS = {"x-device", "x-version", "x-platform", "User-Agent"};
    /** Login endpoint -> {form key that identifies the user, thirdType name sent back}. */
    private static final Map<String, String[]> LOGINS = Map.of(
            "auth.authorize_guest", new String[] {"uniqDeviceId", "GUEST"},
            "auth.authorize", new String[] {"authCode", "TOTOK"},
            "auth.authorize_botim", new String[] {"authCode", "BOTIM"},
            "auth.authorize_google", new String[] {"idToken", "Google"},
            "auth.authorize_facebook", new String[] {"fbAccessToken", "FACEBOOK"},
            "auth.authorize_twitter", new String[] {"userId", "TWITTER"});
    /** thirdType name -> numeric code that user.me sends (UserInfoResponse.parseUser maps it back). */
    private static final Map<String, String> THIRD_TYPE_CODES = Map.of(
            "GUEST", "0", "TOTOK", "1", "FACEBOOK", "2", "Google", "5", "TWITTER", "6", "HUAWEI", "7", "BOTIM", "8");

    /** One API call as received: endpoint name, decoded form params and the SDK's headers. */
    public record Request(String endpoint, Map<String, String> params, Map<String, String> headers) {}

    /** An event.up (name, properties) or a heart.keep (name "heart.keep", properties null). */
    public record Event(String name, String properties) {}

    public static class User {
        public final String userId;
        public final String thirdType;
        public volatile String openId;
        public volatile String nickname;
        public volatile String photoUrl;
        public volatile String age = "0";
        public volatile String gender = "0";
        public volatile String inviterUserId;
        /** One entry per user.bind_device: oldDevice and xDevice (the x-device header). */
        public final List<Map<String, String>> boundDevices = new CopyOnWriteArrayList<>();
        /** One entry per user.share: ttkUid, title, description, imgUrl, link, template. */
        public final List<Map<String, String>> shares = new CopyOnWriteArrayList<>();
        public final List<Event> events = new CopyOnWriteArrayList<>();
        final JSONArray friends = new JSONArray();
        final JSONArray playingFriends = new JSONArray();
        int ruleCode;
        String ruleMsg;

        User(String userId, String thirdType) {
            this.userId = userId;
            this.thirdType = thirdType;
        }
    }

    private record Token(String access, String refresh, String userId, long accessExpire) {}

    private record Order(String userId, JSONObject json) {}

    private static final SecureRandom RANDOM = new SecureRandom();

    private final String appSecret;
    private String host;
    private long nextUserId = 10001;
    private long nextOrderId = 1000001;
    private final Map<String, User> usersById = new LinkedHashMap<>();
    private final Map<String, User> usersByKey = new HashMap<>();
    private final Map<String, Token> byAccess = new HashMap<>();
    private final Map<String, Token> byRefresh = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();

    /** Every API request received, oldest first; safe to read from any thread. */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** A body sent once, in place of the endpoint's JSON, for the next request to that endpoint. */
    public final Map<String, String> rawReplies = new ConcurrentHashMap<>();

    // app.config answer; set these before the SDK asks.
    public volatile String agreementUrl;
    public volatile int lastBuild = 2;
    public volatile String lastVersion = "1.0.0";
    public volatile String versionInfo = "";
    public volatile boolean forceUpdate;
    public volatile String imgUrlPrefix;
    public volatile int androidLogin = 1;
    public volatile int minBotImVersion = 0;
    public volatile String custServAcc = "{\"messengerSerAcc\":\"local.support\"}";
    /** Payment method names as the SDK knows them: "google", "payBy", "xsolla". */
    public final List<String> paymentMethods = new CopyOnWriteArrayList<>(List.of("google"));
    public volatile String pluginPackageName = "";

    private BackendServer(String appSecret) {
        this.appSecret = appSecret;
    }

    public static BackendServer start() throws IOException {
        BackendServer backend = new BackendServer(DEFAULT_APP_SECRET);
        backend.listen();
        return backend;
    }

    private void listen() throws IOException {
        // Binds only to the loopback address, and port 0 lets the system pick a free port; the
        // host string is read back from the bound address, so apiHost, webHost, agreementUrl and
        // imgUrlPrefix all point at this one server and change from run to run.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        agreementUrl = host + "/web/agreement";
        imgUrlPrefix = host + "/img/";
        // Daemon threads keep the pool from holding the JVM open after a test run ends. Up to four
        // exchanges run at once, which is why answer runs inside synchronized (this) and the
        // fields that tests set are volatile or concurrent collections.
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public String apiHost() {
        return host;
    }

    public String webHost() {
        return host;
    }

    // ---- what tests can set and read ----

    /** Makes every access token already issued to the user count as expired (refresh still works). */
    public synchronized void expireTokens(String userId) {
        long past = System.currentTimeMillis() - 1;
        byAccess.replaceAll((k, t) -> t.userId().equals(userId) ? new Token(t.access(), t.refresh(), userId, past) : t);
    }

    public synchronized User user(String userId) {
        return usersById.get(userId);
    }

    public List<Request> requests(String endpoint) {
        return requests.stream().filter(r -> r.endpoint().equals(endpoint)).toList();
    }

    /** The last request to the endpoint. */
    public Request last(String endpoint) {
        List<Request> all = requests(endpoint);
        return all.get(all.size() - 1);
    }

    /** Next token-carrying requests of the user get 922 until clearSessionRule. */
    public synchronized void expireSession(String userId) {
        setRule(userId, 922, "token expired");
    }

    /** Next token-carrying requests of the user get 924 (logged in elsewhere) until cleared. */
    public synchronized void kickUser(String userId) {
        setRule(userId, 924, "account logged in on another device");
    }

    /** Next token-carrying requests of the user get 921 with msg {"reason":...,"expired":...}. */
    public synchronized void banUser(String userId, String reason, long expired) {
        setRule(userId, 921, json("reason", reason, "expired", expired).toString());
    }

    public synchronized void clearSessionRule(String userId) {
        setRule(userId, 0, null);
    }

    private void setRule(String userId, int code, String msg) {
        User u = requireUser(userId);
        u.ruleCode = code;
        u.ruleMsg = msg;
    }

    /** Adds an entry to the user's user.friends list; photoUrl may be relative to imgUrlPrefix. */
    public synchronized void addFriend(String userId, String ttkUid, String name, String photoUrl) {
        requireUser(userId).friends.put(json("ttkUid", ttkUid, "name", name, "photoUrl", photoUrl));
    }

    /** Adds an entry to the user's user.playing_friends list. */
    public synchronized void addPlayingFriend(String userId, String friendUserId, String thirdUid,
                                              String nickname, String photoUrl) {
        requireUser(userId).playingFriends.put(json("userId", friendUserId, "thirdUid", thirdUid,
                "nickname", nickname, "photoUrl", photoUrl));
    }

    /** Marks the order paid, as the payment provider's notice would. False for an unknown order. */
    public synchronized boolean markOrderPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) {
            return false;
        }
        settle(o, "1", null);
        return true;
    }

    /** A copy of the order as order.query answers it, or null. */
    public synchronized JSONObject order(String orderId) {
        Order o = orders.get(orderId);
        return o == null ? null : copy(o.json());
    }

    /** Issues a code that auth.authorize accepts as the login key of a new user (web login). */
    public String newAuthCode() {
        return "web" + randomHex(12);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int api = path.indexOf("/gamesdk/");
            if (api >= 0) {
                handleApi(ex, path.substring(api + "/gamesdk/".length()));
            } else {
                handleWeb(ex, path, parseForm(ex.getRequestURI().getRawQuery()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void handleApi(HttpExchange ex, String name) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = parseForm(body);
        Map<String, String> headers = new LinkedHashMap<>();
        for (String h : RECORDED_HEADERS) {
            headers.put(h, ex.getRequestHeaders().getFirst(h));
        }
        // Headers the client did not send are dropped, so a recorded Request holds only the
        // headers that were present.
        headers.values().removeIf(v -> v == null);
        // The request is recorded before any check, so calls that fail with 405 or a signature
        // error still show up in requests and last.
        requests.add(new Request(name, Collections.unmodifiableMap(params), Collections.unmodifiableMap(headers)));
        JSONObject reply;
        if (!"POST".equals(ex.getRequestMethod())) {
            reply = fail(405, "POST required");
        } else if (!signatureOk(params)) {
            reply = fail(1, "signature error");
        } else {
            try {
                synchronized (this) {
                    reply = answer(name, params, ex.getRequestHeaders());
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = fail(500, "server error: " + e);
            }
        }
        // The override is removed here, after the reply is built, so one rawReplies entry answers
        // exactly one request to that endpoint. It replaces even a 405 or signature-error reply,
        // and the HTTP status is 200 either way.
        String raw = rawReplies.remove(name);
        send(ex, 200, "application/json; charset=utf-8", raw != null ? raw : reply.toString());
    }

    private boolean signatureOk(Map<String, String> params) {
        String signature = params.get("signature");
        TreeMap<String, String> sorted = new TreeMap<>(params);
        sorted.remove("signature");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() != 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        // The signed text is every decoded param except signature, sorted by key, joined as
        // key=value with '&', and then the secret appended with no separator. For example, b=2 and
        // a=1 with the default secret give "a=1&b=2local_app_secret".
        sb.append(appSecret);
        return SignatureUtils.sign(sb.toString()).equals(signature);
    }

    private JSONObject answer(String name, Map<String, String> p, Headers headers) {
        if (LOGINS.containsKey(name)) {
            return login(name, p);
        }
        if ("app.config".equals(name)) {
            return ok(appConfig());
        }
        if ("auth.refresh_token".equals(name)) {
            Token old = byRefresh.get(p.get("refreshToken"));
            if (old == null) {
                return fail(922, "token expired");
            }
            User u = usersById.get(old.userId());
            if (u.ruleCode != 0) {
                return fail(u.ruleCode, u.ruleMsg);
            }
            // A refresh token works once: its entry is removed and a new pair is issued. The old
            // access token stays in byAccess and works until its own expiry.
            byRefresh.remove(old.refresh());
            Token t = issue(u);
            return ok(json("userId", u.userId, "accessToken", t.access(), "refreshToken", t.refresh(),
                    "accessExpire", t.accessExpire()));
        }
        // everything below acts for the user of the access token
        String access = p.get("accessToken");
        if (access == null || access.isEmpty()) {
            return fail(922, "token required");
        }
        Token token = byAccess.get(access);
        // An expiry at or before now counts as expired, so the now-minus-one value that
        // expireTokens sets fails the very next call with 922, while the refresh token still maps
        // to the user.
        if (token == null || token.accessExpire() <= System.currentTimeMillis()) {
            return fail(922, "token expired");
        }
        User u = usersById.get(token.userId());
        // A rule set by expireSession, kickUser or banUser answers every token-carrying call, and
        // refresh, with that code until clearSessionRule sets the code back to 0.
        if (u.ruleCode != 0) {
            return fail(u.ruleCode, u.ruleMsg);
        }
        switch (name) {
            case "auth.unauthorize":
                byAccess.remove(token.access());
                byRefresh.remove(token.refresh());
                return ok(new JSONObject());
            case "user.me":
                return ok(json("userId", u.userId, "thirdUid", u.openId, "thirdType", THIRD_TYPE_CODES.get(u.thirdType),
                        "nickname", u.nickname, "photoUrl", u.photoUrl, "age", u.age, "gender", u.gender));
            case "user.bind_device":
                if (isEmpty(p.get("oldDevice"))) {
                    return fail(400, "missing parameter: oldDevice");
                }
                Map<String, String> device = pick(p, "oldDevice");
                device.put("xDevice", headers.getFirst("x-device"));
                u.boundDevices.add(device);
                return ok(new JSONObject());
            case "user.friends":
                return ok(copy(u.friends));
            case "user.playing_friends":
                return ok(copy(u.playingFriends));
            case "user.share":
                u.shares.add(pick(p, "ttkUid", "title", "description", "imgUrl", "link", "template"));
                return ok(new JSONObject());
            case "heart.keep":
                u.events.add(new Event("heart.keep", null));
                return ok(new JSONObject());
            case "event.up":
                if (isEmpty(p.get("name"))) {
                    return fail(400, "missing parameter: name");
                }
                u.events.add(new Event(p.get("name"), p.get("properties")));
                return ok(new JSONObject());
            case "order.new":
            case "order.new_payby":
            case "order.new_xsolla":
                return newOrder(name, u, p);
            case "order.confirm":
            case "order.query":
                Order o = orders.get(p.get("orderId"));
                if (o == null || !o.userId().equals(u.userId)) {
                    return fail(255001, "order not found");
                }
                if ("order.query".equals(name)) {
                    return ok(copy(o.json()));
                }
                String status = p.get("status");
                if (!"1".equals(status) && !"2".equals(status)) {
                    return fail(400, "bad status: " + status);
                }
                if (o.json().optInt("checked") == 1) {
                    return fail(255002, "order already confirmed");
                }
                settle(o, status, p.get("orderRef"));
                return ok(copy(o.json()));
            default:
                return fail(404, "unknown endpoint: " + name);
        }
    }

    private JSONObject login(String name, Map<String, String> p) {
        String[] spec = LOGINS.get(name);
        String keyValue = p.get(spec[0]);
        if (isEmpty(keyValue)) {
            return fail(400, "missing parameter: " + spec[0]);
        }
        String key = spec[1] + ":" + keyValue;
        User u = usersByKey.get(key);
        if (u == null) {
            u = new User(String.valueOf(nextUserId++), spec[1]);
            // The same endpoint and key value always map to the same user, and each login issues
            // fresh tokens. For TWITTER the openId is the userId param itself; for other types it
            // is the lowercased type name, "_" and the first 12 characters of the signature of the
            // key.
            u.openId = "TWITTER".equals(spec[1]) ? keyValue : spec[1].toLowerCase() + "_" + SignatureUtils.sign(key).substring(0, 12);
            u.nickname = ("GUEST".equals(spec[1]) ? "Guest " : spec[1] + " user ") + u.userId;
            u.photoUrl = host + "/img/avatar/" + u.userId + ".png";
            u.inviterUserId = p.get("inviterUserId");
            usersByKey.put(key, u);
            usersById.put(u.userId, u);
        }
        Token t = issue(u);
        return ok(json("userId", u.userId, "openId", u.openId, "thirdType", u.thirdType,
                "accessToken", t.access(), "refreshToken", t.refresh(), "accessExpire", t.accessExpire()));
    }

    private Token issue(User u) {
        Token t = new Token(randomHex(16), randomHex(16), u.userId, System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
        byAccess.put(t.access(), t);
        byRefresh.put(t.refresh(), t);
        return t;
    }

    private JSONObject newOrder(String name, User u, Map<String, String> p) {
        if (isEmpty(p.get("sku"))) {
            return fail(400, "missing parameter: sku");
        }
        String orderId = String.valueOf(nextOrderId++);
        // For example, "order.new_payby" gives kind "payby", an orderRef of "PAYBY-" plus 16 hex
        // characters, and a tokenUrl of host + "/web/pay/payby?orderId=" + the id. Plain order.new
        // gets neither field, and its channel is left out unless the request sends one.
        String kind = name.equals("order.new") ? null : name.substring("order.new_".length());
        String orderRef = kind == null ? null : kind.toUpperCase() + "-" + randomHex(8);
        String tokenUrl = kind == null ? null : host + "/web/pay/" + kind + "?orderId=" + orderId;
        JSONObject o = json("orderId", orderId, "orderRef", orderRef, "tokenUrl", tokenUrl, "sku", p.get("sku"),
                "amount", p.get("amount"), "currency", p.get("currency"), "env", p.get("env"), "desc", p.get("desc"),
                "channel", p.containsKey("channel") ? p.get("channel") : kind, "method", p.get("method"),
                "status", "0", "checked", 0, "createTime", String.valueOf(System.currentTimeMillis()));
        orders.put(orderId, new Order(u.userId, o));
        // order.new is read as a StringResponse (data = orderId), the others as an OrderTokenResponse
        return ok(kind == null ? orderId : json("orderId", orderId, "orderRef", orderRef, "tokenUrl", tokenUrl));
    }

    /** status "1" paid, "2" cancelled; both mark the order checked. */
    private void settle(Order o, String status, String orderRef) {
        putAll(o.json(), "status", status, "checked", 1,
                "1".equals(status) ? "payTime" : "cancelTime", String.valueOf(System.currentTimeMillis()),
                "orderRef", isEmpty(orderRef) ? null : orderRef);
    }

    private JSONObject appConfig() {
        JSONObject payment = json("method", new JSONArray(new ArrayList<>(paymentMethods)),
                "pluginPackageName", pluginPackageName, "isUsePlugin", !isEmpty(pluginPackageName));
        return json("agreementUrl", agreementUrl, "lastBuild", lastBuild, "lastVersion", lastVersion,
                "versionInfo", versionInfo, "imgUrlPrefix", imgUrlPrefix, "forceUpdate", forceUpdate,
                "app", json("androidLogin", androidLogin, "minBotImVersion", minBotImVersion),
                "custServAcc", custServAcc, "payment", payment);
    }

    // ---- web pages ----

    private void handleWeb(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (path.equals("/web/login/web")) {
            // the web login: issue a code and send the page to the callback the SDK watches for
            redirect(ex, host + "/web/login/callback?code=" + newAuthCode(), "Signing in to " + esc(q.get("appId")));
        } else if (path.equals("/web/login/callback")) {
            send(ex, 200, "text/html", page("Signed in", "You can return to the game."));
        } else if (path.equals("/web/pay/paydone.html")) {
            send(ex, 200, "text/html", page("Payment finished", "Order " + esc(q.get("orderId"))));
        } else if (path.startsWith("/web/pay/")) {
            // the provider's pay page: "Pay" / "Cancel" settle the order, then go to paydone.html
            String orderId = q.get("orderId");
            String action = q.get("action");
            String status = "pay".equals(action) ? "1" : "2";
            synchronized (this) {
                Order o = orders.get(orderId);
                if (o == null) {
                    send(ex, 404, "text/html", page("Unknown order", esc(orderId)));
                    return;
                }
                // Only an order that is not yet checked is settled, so a later Pay or Cancel
                // leaves the stored status as it is. Any action other than "pay" counts as cancel.
                if (action != null && o.json().optInt("checked") == 0) {
                    settle(o, status, null);
                }
            }
            if (action != null) {
                redirect(ex, host + "/web/pay/paydone.html?orderId=" + orderId + "&status=" + status, "Done");
            } else {
                String self = path + "?orderId=" + esc(orderId);
                send(ex, 200, "text/html", page("Pay order " + esc(orderId),
                        "<a href=\"" + self + "&action=pay\">Pay</a> <a href=\"" + self + "&action=cancel\">Cancel</a>"));
            }
        } else if (path.equals("/web/agreement")) {
            send(ex, 200, "text/html", page("User agreement", "Local stand-in agreement and privacy policy."));
        } else {
            send(ex, 404, "text/html", page("Not found", esc(path)));
        }
    }

    private void redirect(HttpExchange ex, String location, String text) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, "text/html", page(text, "<a href=\"" + esc(location) + "\">Continue</a>"));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + body + "</p></body></html>";
    }

    // ---- helpers ----

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type.contains("charset") ? type : type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject ok(Object data) {
        return json("code", 0, "msg", "success", "data", data);
    }

    /** A refusal; data is null, as an error reply has it. */
    private static JSONObject fail(int code, String msg) {
        return json("code", code, "msg", msg, "data", JSONObject.NULL);
    }

    /** Builds an object from key/value pairs; null values are left out. */
    private static JSONObject json(Object... kv) {
        return putAll(new JSONObject(), kv);
    }

    private static JSONObject putAll(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) {
                if (kv[i + 1] != null) {
                    o.put((String) kv[i], kv[i + 1]);
                }
            }
            return o;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A deep copy, so callers never share the server's own objects. */
    @SuppressWarnings("unchecked")
    private static <T> T copy(T json) {
        try {
            return (T) (json instanceof JSONArray ? new JSONArray(json.toString()) : new JSONObject(json.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private User requireUser(String userId) {
        User u = usersById.get(userId);
        if (u == null) {
            throw new IllegalArgumentException("no user " + userId);
        }
        return u;
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** The given keys that are present in the params, in that order. */
    private static Map<String, String> pick(Map<String, String> p, String... keys) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String k : keys) {
            if (p.containsKey(k)) {
                map.put(k, p.get(k));
            }
        }
        return map;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
