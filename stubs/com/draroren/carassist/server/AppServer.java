/*
 * Stand-in for the app's own server (the /xiaoyun/api endpoints that the app's Retrofit services
 * call). A plain HTTP server on this machine (JDK HttpServer, JSON by Gson), keeping its accounts,
 * tokens, captchas, devices, releases and orders in memory, loaded from server-data.json beside this
 * file. Point the app at it with the system property "carassist.server" (see README).
 * Sign-in registers an unknown account with the password given; an order is never paid.
 */
package com.draroren.carassist.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

public class AppServer {
    public static final String DATA = "stubs/com/draroren/carassist/server/server-data.json";
    private static final String API = "/xiaoyun/api";

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** account -> captcha text last issued to it; a captcha is used once. */
    public final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final Map<String, Integer> resets = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private HttpServer server;

    public AppServer(File dataFile) throws IOException {
        try (Reader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            accounts.put(e.getAsJsonObject().get("account").getAsString(), e.getAsJsonObject());
        }
    }

    /** Starts on the loopback address at the given port (0: any free port); returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AppServer s = new AppServer(new File(args.length > 1 ? args[1] : DATA));
        System.out.println("app server at " + s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8990));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        JsonObject body = null;
        if (!method.equals("GET")) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("json")) {
                body = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            } else {
                ex.getRequestBody().readAllBytes();
            }
        }
        String[] p = path.replaceAll("^/+|/+$", "").split("/");
        String user = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        JsonObject out;
        try {
            out = route(method, path, p, q, body, user, ex.getRequestHeaders().getFirst("app-version"));
        } catch (IllegalStateException e) {
            send(ex, 403, "{\"code\":403,\"desc\":\"not signed in\"}");
            return;
        }
        if (out == null) {
            send(ex, 404, "{\"code\":404,\"desc\":\"no such path\"}");
        } else {
            send(ex, 200, gson.toJson(out));
        }
    }

    private JsonObject route(String method, String path, String[] p, Map<String, String> q, JsonObject body,
                             String user, String appVersion) {
        if (path.startsWith(API + "/user/app/sign")) {
            return login(q.get("account"), q.get("password"), q.get("captcha"));
        }
        if (path.startsWith(API + "/user/captcha/") || path.startsWith(API + "/user/real/captcha/")) {
            return captcha(p[p.length - 1]);
        }
        if (path.startsWith(API + "/user/verification/")) {
            return checkCaptcha(p[4], p[5], false) ? result(0, "ok") : result(2001, "图形验证码不正确");
        }
        if (path.startsWith(API + "/user/real/name/")) {
            String account = p[p.length - 2];
            if (!checkCaptcha(account, p[p.length - 1], true)) {
                return result(2000, "验证码不正确");
            }
            accounts.get(account).addProperty("real_name", true);
            return result(0, "ok");
        }
        if (path.startsWith(API + "/user/info")) {
            return withData(result(0, "ok"), userJson(signedIn(user), null));
        }
        if (path.startsWith(API + "/user/logout")) {
            tokens.values().remove(signedIn(user));
            return result(0, "ok");
        }
        if (path.startsWith(API + "/user/account/status")) {
            String account = body == null || !body.has("account") ? "" : body.get("account").getAsString();
            return accounts.containsKey(account) ? result(0, "ok") : result(2300, "账号不存在");
        }
        if (path.startsWith(API + "/user/delete")) {
            String account = body.get("account").getAsString();
            JsonObject a = accounts.get(account);
            if (a == null || !a.get("password").getAsString().equals(body.get("password").getAsString())) {
                return result(2200, "用户名或密码不正确");
            }
            if (!checkCaptcha(account, body.get("captcha").getAsString(), true)) {
                return result(2001, "图形验证码不正确");
            }
            accounts.remove(account);
            tokens.values().remove(account);
            return result(0, "ok");
        }
        if (path.startsWith(API + "/user/devices/")) {
            JsonObject a = accounts.get(p[4]);
            JsonObject d = new JsonObject();
            d.add("activatedDevices", a == null ? new JsonArray() : a.getAsJsonArray("devices"));
            return withData(result(0, "ok"), d);
        }
        if (path.startsWith(API + "/user/password/device/reset")) {
            return resetPassword(body);
        }
        if (path.startsWith(API + "/app/qq/music")) {
            return withData(result(0, "ok"), data.getAsJsonObject("qq_music"));
        }
        if (path.startsWith(API + "/version/upgrade")) {
            return upgrade(body, appVersion);
        }
        if (path.startsWith(API + "/app/order/vcode")) {
            JsonObject order = orders.get(signedIn(user));
            JsonObject d = new JsonObject();
            d.addProperty("paid", order != null && order.get("paid").getAsBoolean());
            // A code is issued only for a paid order.
            d.addProperty("vcode", order != null && order.get("paid").getAsBoolean() ? order.get("vcode").getAsString() : null);
            return withData(result(0, "ok"), d);
        }
        if (path.startsWith(API + "/app/order/place")) {
            JsonObject order = new JsonObject();
            order.addProperty("order_no", UUID.randomUUID().toString().replace("-", ""));
            order.addProperty("price", data.getAsJsonObject("reward").get("price").getAsInt());
            order.addProperty("paid", false);
            order.addProperty("vcode", String.format("%06d", random.nextInt(1000000)));
            orders.put(signedIn(user), order);
            JsonObject d = order.deepCopy();
            d.remove("vcode");
            return withData(result(0, "ok"), d);
        }
        if (path.startsWith(API + "/app/reward") || path.startsWith(API + "/resource/reward")) {
            signedIn(user);
            return withData(result(0, "ok"), data.getAsJsonObject("reward"));
        }
        if (path.startsWith(API + "/app/advertising/reward/app") || path.startsWith(API + "/app/diagnosis")) {
            signedIn(user);
            return result(0, "ok");
        }
        if (path.startsWith(API + "/remotekey/")) {
            return remoteKey(p[p.length - 2] + "/" + p[p.length - 1], q, body);
        }
        return null;
    }

    /** The remote-key screens' endpoints (DataService): answers are {code, msg, datas}, "1" is success. */
    private JsonObject remoteKey(String what, Map<String, String> q, JsonObject body) {
        JsonObject a = null;
        String userId = body != null && body.has("userId") ? body.get("userId").getAsString() : q.get("userId");
        for (JsonObject x : accounts.values()) {
            if (x.get("id").getAsString().equals(userId)) {
                a = x;
            }
        }
        switch (what) {
            case "common/captcha":
                return rk(captchaData(q.get("phone")).get("captcha"));
            case "user/findByUserId": {
                if (a == null) {
                    return rkFail("用户不存在");
                }
                JsonObject u = new JsonObject();
                u.addProperty("userId", a.get("id").getAsString());
                u.addProperty("phone", a.get("account").getAsString());
                u.addProperty("nickName", a.get("nick_name").getAsString());
                u.addProperty("headImageUrl", "");
                return rk(u);
            }
            case "vehicle/findAll":
                return a == null ? rkFail("用户不存在") : rk(a.getAsJsonArray("vehicles"));
            case "vehicle/findMainUser":
            case "vehicle/findAllUsers": {
                JsonArray users = new JsonArray();
                for (JsonObject x : accounts.values()) {
                    for (JsonElement v : x.getAsJsonArray("vehicles")) {
                        if (v.getAsJsonObject().get("vin").getAsString().equals(q.get("vin"))
                                && (what.endsWith("findAllUsers") || v.getAsJsonObject().get("host").getAsString().equals("1"))) {
                            JsonObject u = new JsonObject();
                            u.addProperty("userId", x.get("id").getAsString());
                            u.addProperty("phone", x.get("account").getAsString());
                            users.add(u);
                        }
                    }
                }
                return rk(users);
            }
            case "vehicle/bind": {
                for (JsonObject x : accounts.values()) {
                    if (x.get("id").getAsString().equals(body.get("userId") == null ? null : body.get("userId").getAsString())) {
                        a = x;
                    }
                }
                String plate = body.has("licensePlate") ? body.get("licensePlate").getAsString() : "";
                String vin = body.has("vin") ? body.get("vin").getAsString() : "";
                if (a == null || vin.length() != 17 || plate.length() < 7 || plate.length() > 8) {
                    return rkFail("车辆信息不正确");
                }
                JsonObject v = body.deepCopy();
                v.addProperty("id", String.valueOf(a.getAsJsonArray("vehicles").size() + 1));
                v.addProperty("host", "1");
                v.addProperty("userId", a.get("id").getAsString());
                a.getAsJsonArray("vehicles").add(v);
                return rk(null);
            }
            case "vehicle/unbind":
            case "vehicle/cancelGrant": {
                if (what.endsWith("unbind") && (a == null || !checkCaptcha(a.get("account").getAsString(), q.get("captcha"), true))) {
                    return rkFail("验证码不正确");
                }
                boolean removed = false;
                for (JsonObject x : accounts.values()) {
                    if (what.endsWith("unbind") ? x == a : x.get("id").getAsString().equals(q.get("grantId"))) {
                        JsonArray kept = new JsonArray();
                        for (JsonElement v : x.getAsJsonArray("vehicles")) {
                            if (v.getAsJsonObject().get("vin").getAsString().equals(q.get("vin"))) {
                                removed = true;
                            } else {
                                kept.add(v);
                            }
                        }
                        x.add("vehicles", kept);
                    }
                }
                return removed ? rk(null) : rkFail("没有此车辆");
            }
            case "music/collectionCount":
            case "music/collections":
            case "music/radioCollections": {
                if (a == null) {
                    return rkFail("用户不存在");
                }
                // The user's collected items of the type asked (the app's requests ask for no page).
                String type = body.has("collectionType") ? body.get("collectionType").getAsString() : "";
                JsonArray items = new JsonArray();
                for (JsonElement c : a.getAsJsonArray("collections")) {
                    if (type.isEmpty() || c.getAsJsonObject().get("collectionType").getAsString().equals(type)) {
                        items.add(c);
                    }
                }
                return rk(what.endsWith("collectionCount") ? new com.google.gson.JsonPrimitive(items.size()) : items);
            }
            default:
                return null;
        }
    }

    private static JsonObject rk(JsonElement datas) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "1");
        o.addProperty("msg", "ok");
        o.add("datas", datas);
        return o;
    }

    private static JsonObject rkFail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.addProperty("msg", msg);
        return o;
    }

    private String signedIn(String user) {
        if (user == null) {
            throw new IllegalStateException();
        }
        return user;
    }

    private JsonObject login(String account, String password, String captcha) {
        JsonObject a = account == null ? null : accounts.get(account);
        int failed = failures.getOrDefault(String.valueOf(account), 0);
        if (failed >= data.get("max_login_failures").getAsInt()) {
            if (captcha == null || captcha.isEmpty()) {
                return withData(result(2003, "请输入图形验证码"), captchaData(account));
            }
            if (!checkCaptcha(account, captcha, true)) {
                return result(2001, "图形验证码不正确");
            }
        }
        if (a == null && account != null) {
            // An unknown account is registered with the password given, as the login screen says.
            a = new JsonObject();
            a.addProperty("account", account);
            a.addProperty("password", password);
            a.addProperty("nick_name", "");
            a.addProperty("show_adv", true);
            a.addProperty("id", accounts.values().stream().mapToLong(x -> x.get("id").getAsLong()).max().orElse(1000) + 1);
            a.addProperty("uuid", UUID.randomUUID().toString());
            a.add("devices", new JsonArray());
            a.add("vehicles", new JsonArray());
            a.add("collections", new JsonArray());
            accounts.put(account, a);
        }
        if (a == null || !a.get("password").getAsString().equals(password)) {
            failures.put(String.valueOf(account), failed + 1);
            return result(2200, "用户名或密码不正确");
        }
        failures.remove(account);
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        return withData(result(0, "ok"), userJson(account, token));
    }

    private JsonObject userJson(String account, String token) {
        JsonObject a = accounts.get(account);
        JsonObject u = new JsonObject();
        u.addProperty("account", account);
        u.addProperty("id", a.get("id").getAsLong());
        u.addProperty("uuid", a.get("uuid").getAsString());
        u.addProperty("nick_name", a.get("nick_name").getAsString());
        u.addProperty("show_adv", a.get("show_adv").getAsBoolean());
        u.addProperty("role", "user");
        u.addProperty("token", token);
        return u;
    }

    private JsonObject captcha(String account) {
        return withData(result(0, "ok"), captchaData(account));
    }

    private JsonObject captchaData(String account) {
        String text = String.format("%04d", random.nextInt(10000));
        captchas.put(String.valueOf(account), text);
        String image = "data:image/png;base64," + Base64.getEncoder().encodeToString(png(text));
        JsonObject d = new JsonObject();
        d.addProperty("captcha", image);
        d.addProperty("image", image);
        return d;
    }

    private boolean checkCaptcha(String account, String text, boolean consume) {
        String expected = captchas.get(String.valueOf(account));
        boolean ok = expected != null && expected.equalsIgnoreCase(text);
        if (ok && consume) {
            captchas.remove(account);
        }
        return ok;
    }

    private JsonObject resetPassword(JsonObject body) {
        String account = body.get("account").getAsString();
        JsonObject a = accounts.get(account);
        if (a == null) {
            return result(1100, "用户尚未注册");
        }
        if (!checkCaptcha(account, body.get("captcha").getAsString(), true)) {
            return result(2001, "图形验证码不正确");
        }
        List<String> serials = new ArrayList<>();
        body.getAsJsonArray("serial_numbers").forEach(e -> serials.add(e.getAsString()));
        JsonObject device = null;
        for (JsonElement e : a.getAsJsonArray("devices")) {
            if (serials.contains(e.getAsJsonObject().get("serial_number").getAsString())) {
                device = e.getAsJsonObject();
                if (!device.get("freeze").getAsBoolean()) {
                    break;
                }
            }
        }
        if (device == null) {
            return result(3000, "必须连接已经通过鉴权的蓝牙设备");
        }
        if (device.get("freeze").getAsBoolean()) {
            return result(8100, "设备已被冻结");
        }
        int count = resets.getOrDefault(account, 0);
        if (count >= data.get("max_resets_per_day").getAsInt()) {
            return result(2210, "24小时之内只允许重置密码3次");
        }
        resets.put(account, count + 1);
        a.addProperty("password", body.get("new_password").getAsString());
        failures.remove(account);
        return result(0, "ok");
    }

    /** Answers the newest release of the app's id, platform and channel that is newer than the caller's version. */
    private JsonObject upgrade(JsonObject body, String appVersion) {
        JsonObject best = null;
        for (JsonElement e : data.getAsJsonArray("releases")) {
            JsonObject r = e.getAsJsonObject();
            boolean match = r.get("application_id").getAsString().equals(body.get("application_id").getAsString())
                    && r.get("platform").getAsString().equals(body.get("platform").getAsString())
                    && r.get("channel").getAsString().equals(body.get("channel").getAsString());
            if (match && (best == null || r.get("version_code").getAsInt() > best.get("version_code").getAsInt())) {
                best = r;
            }
        }
        if (best == null || (appVersion != null && compareVersions(best.get("version_name").getAsString(), appVersion) <= 0)) {
            return result(4004, "没有新版本");
        }
        return withData(result(0, "ok"), best);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length ? Long.parseLong(x[i].replaceAll("\\D", "0")) : 0;
            long v = i < y.length ? Long.parseLong(y[i].replaceAll("\\D", "0")) : 0;
            if (u != v) {
                return Long.compare(u, v);
            }
        }
        return 0;
    }

    /** Adds a release (as the server's operator would), for example to offer an update. */
    public void addRelease(JsonObject release) {
        data.getAsJsonArray("releases").add(release);
    }

    private static byte[] png(String text) {
        BufferedImage image = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 48);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
        g.drawString(text, 18, 34);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static JsonObject result(int code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("desc", desc);
        return o;
    }

    private static JsonObject withData(JsonObject o, JsonElement d) {
        o.add("data", d);
        return o;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
