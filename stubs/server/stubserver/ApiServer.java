// Stands in for the app's API server (Services.api.host) and WeChat's OAuth API (sns/*, Services.api.wxApiHost).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers every endpoint the app calls from state kept in memory, seeded from seed.json. App
 * endpoints answer {code, msg, time, data} (200 = success); sns/* answer as WeChat's OAuth API.
 * An auth code is "account" or "account#anything", names an account of the seed, and works once.
 */
public class ApiServer {
    private static final Charset L1 = Charset.forName("ISO-8859-1"), U8 = Charset.forName("UTF-8");
    private static final Pattern NAME = Pattern.compile(" name=\"([^\"]*)\"");
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject seed;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, String> access = new HashMap<>(), refresh = new HashMap<>(), sms = new HashMap<>();
    private final Map<String, Long> until = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    private final Random rnd = new Random();
    private HttpServer server;

    static class User {
        int id;
        String unionid;
        JsonObject info;
        JsonArray coupons, logs, orders;
        byte[] face;
    }

    static class Err extends RuntimeException {
        final int code;

        Err(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public ApiServer() {
        InputStream in = ApiServer.class.getResourceAsStream("seed.json");
        seed = gson.fromJson(new InputStreamReader(in, U8), JsonObject.class);
        // Second pages of orders and points: copies of the first rows under new ids.
        JsonArray orders = seed.getAsJsonArray("orders"), logs = seed.getAsJsonArray("integral_logs");
        for (int i = 6; i <= 21; i++) {
            JsonObject o = orders.get(i % 5).getAsJsonObject().deepCopy();
            o.addProperty("order_id", 100 + i);
            o.addProperty("order_no", String.format("SO2019%04d", i));
            orders.add(o);
        }
        for (int i = 4; i <= 21; i++) {
            JsonObject l = logs.get(i % 3).getAsJsonObject().deepCopy();
            l.addProperty("wl_id", i);
            logs.add(l);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = newUser(e.getAsJsonObject().get("unionid").getAsString());
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                if (!x.getKey().equals("unionid")) u.info.add(x.getKey(), x.getValue());
            }
        }
    }

    public static ApiServer start() throws IOException {
        final ApiServer s = new ApiServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.server.createContext("/", ex -> s.serve(ex));
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The code last sent to this mobile by app/sms/get_sms_code, or null. */
    public synchronized String lastSmsCode(String mobile) {
        return sms.get(mobile);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1), type = "application/json; charset=utf-8";
        byte[] out;
        synchronized (this) {
            Map<String, String> f = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), f);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) bo.write(buf, 0, n);
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/")) multipart(bo.toByteArray(), ct, f, files);
            else form(new String(bo.toByteArray(), U8), f);
            User fu = path.matches("face/\\d+\\.jpeg") ? users.get(num(path.replaceAll("\\D", ""), 0)) : null;
            if (fu != null && fu.face != null) {
                out = fu.face;
                type = "image/jpeg";
            } else {
                JsonElement res;
                try {
                    res = path.startsWith("sns/") ? wx(path, f) : obj("code", 200, "msg", "操作成功",
                            "time", System.currentTimeMillis() / 1000, "data", app(path, f, files));
                } catch (Err e) {
                    res = obj("code", e.code, "msg", e.getMessage(), "time", System.currentTimeMillis() / 1000);
                }
                out = gson.toJson(res).getBytes(U8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    // WeChat OAuth: errors answer {errcode, errmsg}
    private JsonObject wx(String p, Map<String, String> f) {
        // Reads only refresh_token; the appid and grant_type that WeChat's own refresh call also
        // takes are ignored here.
        if (p.equals("sns/oauth2/refresh_token")) {
            String acct = valid(refresh, f.get("refresh_token"));
            return acct == null ? obj("errcode", 40030, "errmsg", "invalid refresh_token") : tokens(acct, f.get("refresh_token"));
        }
        String acct = valid(access, f.get("access_token"));
        if (acct == null || !("o-" + acct).equals(f.get("openid"))) {
            return obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest");
        }
        if (p.equals("sns/auth")) return obj("errcode", 0, "errmsg", "ok");
        if (!p.equals("sns/userinfo")) return obj("errcode", 40066, "errmsg", "invalid url");
        JsonObject a = seed.getAsJsonObject("accounts").getAsJsonObject(acct);
        // WeChat's own answer also carries province, city and country and takes a lang parameter;
        // this stub sends none of those fields and ignores lang.
        return obj("openid", "o-" + acct, "nickname", a.get("nickname"), "sex", a.get("sex"),
                "headimgurl", a.get("headimgurl"), "privilege", new JsonArray(), "unionid", "u-" + acct);
    }

    private JsonElement app(String p, Map<String, String> f, Map<String, byte[]> files) {
        switch (p) {
            case "app/auth/get_user_openid": {
                String code = String.valueOf(f.get("code")), acct = code.split("#")[0];
                if (!seed.getAsJsonObject("accounts").has(acct) || !usedCodes.add(code)) throw new Err(40029, "无效的code");
                return tokens(acct, null);
            }
            case "app/auth/platform_login": {
                User u = byUnionid(need(f, "union_id"));
                if (u == null) {
                    u = newUser(f.get("union_id"));
                    u.info.addProperty("nick_name", dec(f.get("nick_name")));
                    u.info.addProperty("avatar_url", f.get("avatar_url"));
                }
                return login(u);
            }
            case "app/auth/quick_login": {
                User u = byUnionid(f.get("login_encode"));
                if (u == null) throw new Err(401, "登录已失效，请重新登录");
                return login(u);
            }
            case "app/sms/get_sms_code": {
                String m = mobile(f);
                sms.put(m, String.format(Locale.US, "%06d", rnd.nextInt(1000000)));
                return obj("mobile", m, "sms_type", num(f.get("sms_type"), 0));
            }
            case "app/auth/bind_mobile": {
                User u = user(f);
                String m = mobile(f);
                if (!String.valueOf(sms.get(m)).equals(f.get("sms_code"))) throw new Err(400, "验证码错误");
                sms.remove(m);
                u.info.addProperty("mobile", m);
                return obj("user_id", u.id, "mobile", m);
            }
            case "app/user/user_info":
                return info(user(f));
            case "app/user/update_identity": {
                User u = user(f);
                u.info.addProperty("real_name", need(f, "real_name"));
                u.info.addProperty("identity_num", need(f, "identity_num"));
                return info(u);
            }
            case "app/face/upload_image": {
                User u = user(f);
                byte[] b = files.get("face_photo");
                if (b == null || b.length == 0) throw new Err(400, "请上传人脸照片");
                u.face = b;
                u.info.addProperty("has_face", 1);
                return obj("file_path", url() + "face/" + u.id + ".jpeg", "face_token", md5(b), "faceset_id", 1);
            }
            case "app/coupon/lists":
                return page(filter(user(f).coupons, "status", f.get("status")), f, "list");
            case "app/user/integral_logs":
                return page(user(f).logs, f, "lists");
            case "app/store/lists":
                return page(filter(seed.getAsJsonArray("stores"), "status", f.get("status")), f, "list");
            case "app/store/open_door": {
                user(f);
                JsonObject s = find(seed.getAsJsonArray("stores"), "scene_code", f.get("sceneKey"));
                if (s == null) throw new Err(404, "无效的开门二维码");
                if (s.get("status").getAsInt() != 1) throw new Err(403, "门店" + s.get("status_title").getAsString());
                return s;
            }
            case "app/order/lists":
                return page(user(f).orders, f, "list");
            case "app/order/details":
                return obj("order_info", order(user(f), f));
            case "app/order/confirm": {
                User u = user(f);
                return obj("order_info", order(u, f), "canuse_coupon", filter(u.coupons, "status", "0"));
            }
            case "app/order/prepaid":
                return prepaid(user(f), f);
            case "app/order/cancel": {
                JsonObject o = order(user(f), f);
                if (o.get("order_status").getAsInt() != 0) throw new Err(400, "该订单不能取消");
                o.addProperty("order_status", 2);
                return obj("order_info", o);
            }
        }
        throw new Err(404, "接口不存在");
    }

    private JsonObject prepaid(User u, Map<String, String> f) {
        JsonObject o = order(u, f), c = null;
        if (o.get("order_status").getAsInt() != 0) throw new Err(400, "该订单不是待支付状态");
        if (f.get("coupon_id") != null) {
            c = find(filter(u.coupons, "status", "0"), "coupon_id", f.get("coupon_id"));
            if (c == null) throw new Err(400, "优惠券不可用");
        }
        double cm = c == null ? 0 : c.get("coupon_money").getAsDouble();
        double rest = Math.max(0, Math.round((o.get("order_amount").getAsDouble() - cm) * 100) / 100.0);
        o.addProperty("coupon_money", cm);
        o.addProperty("order_promote", cm);
        o.addProperty("pay_amount", rest);
        if (rest == 0) {
            o.addProperty("order_status", 1);
            o.addProperty("pay_time", now());
            if (c != null) {
                c.addProperty("status", 1);
                c.addProperty("used_time", now());
            }
            return obj("order_info", o, "not_paying_money", 0, "order_pay_status", 0);
        }
        int ch = num(f.get("pay_channel"), 0);
        if (ch != 1 && ch != 2) throw new Err(400, "不支持的支付方式");
        TreeMap<String, String> m = new TreeMap<>();
        if (ch == 1) {
            m.put("appid", "YOUR_WECHAT_APP_ID");
            m.put("partnerid", "1900000001");
            m.put("prepayid", "wx" + token());
            m.put("noncestr", token());
            m.put("timestamp", "" + System.currentTimeMillis() / 1000);
            m.put("package", "Sign=WXPay");
        } else {
            m.put("app_id", "2019000000000001");
            m.put("method", "alipay.trade.app.pay");
            m.put("charset", "utf-8");
            m.put("sign_type", "MD5");
            m.put("timestamp", now());
            m.put("version", "1.0");
            m.put("biz_content", gson.toJson(obj("out_trade_no", o.get("order_no"), "subject", o.get("store_name"),
                    "total_amount", String.format(Locale.US, "%.2f", rest), "product_code", "QUICK_MSECURITY_PAY")));
        }
        m.put("sign", md5((join(m, false) + "&key=stubserver").getBytes(U8)).toUpperCase(Locale.US));
        JsonObject wap = ch == 1 ? obj("wxpay_str", gson.toJson(m)) : obj("alipay", join(m, true));
        return obj("order_info", o, "not_paying_money", rest, "order_pay_status", 1, "wap_pay", wap);
    }

    private User newUser(String unionid) {
        User u = new User();
        u.id = 1001 + users.size();
        u.unionid = unionid;
        u.info = seed.getAsJsonObject("user").deepCopy();
        u.info.addProperty("user_id", u.id);
        u.coupons = seed.getAsJsonArray("coupons").deepCopy();
        u.logs = seed.getAsJsonArray("integral_logs").deepCopy();
        u.orders = seed.getAsJsonArray("orders").deepCopy();
        for (JsonElement e : u.logs) e.getAsJsonObject().addProperty("user_id", u.id);
        for (JsonElement e : u.orders) e.getAsJsonObject().addProperty("user_id", u.id);
        users.put(u.id, u);
        return u;
    }

    private User byUnionid(String unionid) {
        for (User u : users.values()) if (u.unionid.equals(unionid)) return u;
        return null;
    }

    private User user(Map<String, String> f) {
        User u = users.get(num(f.get("user_id"), 0));
        if (u == null) throw new Err(401, "用户不存在，请重新登录");
        return u;
    }

    private JsonObject info(User u) {
        u.info.addProperty("coupon_count", filter(u.coupons, "status", "0").size());
        return u.info;
    }

    private JsonObject login(User u) {
        int t = (int) (System.currentTimeMillis() / 1000);
        return obj("quick_login", obj("login_time", t, "login_encode", obj("life_time", 2592000, "login_encode", token()),
                "api_token", token()), "user_info", info(u));
    }

    private JsonObject tokens(String acct, String rt) {
        String at = token();
        if (rt == null) rt = token();
        access.put(at, acct);
        refresh.put(rt, acct);
        until.put(at, System.currentTimeMillis() + 7200000L);
        until.put(rt, System.currentTimeMillis() + 30L * 86400000L);
        return obj("access_token", at, "expires_in", 7200, "refresh_token", rt, "openid", "o-" + acct,
                "scope", "snsapi_userinfo", "unionid", "u-" + acct);
    }

    private String valid(Map<String, String> tokens, String t) {
        return t != null && tokens.containsKey(t) && until.get(t) > System.currentTimeMillis() ? tokens.get(t) : null;
    }

    private JsonObject order(User u, Map<String, String> f) {
        String no = f.get("order_no");
        JsonObject o = no != null ? find(u.orders, "order_no", no) : find(u.orders, "order_id", f.get("order_id"));
        if (o == null) throw new Err(404, "订单不存在");
        return o;
    }

    private JsonObject page(JsonArray all, Map<String, String> f, String key) {
        int page = Math.max(1, num(f.get("page"), 1)), limit = num(f.get("count"), 20), total = all.size();
        if (limit < 1) limit = 20;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(total, page * limit); i++) list.add(all.get(i));
        return obj(key, list, "page", page, "limit", limit, "total_page", (total + limit - 1) / limit, "total_record", total);
    }

    private static JsonArray filter(JsonArray all, String key, String value) {
        if (value == null || value.isEmpty()) return all;
        JsonArray r = new JsonArray();
        for (JsonElement e : all) if (e.getAsJsonObject().get(key).getAsString().equals(value)) r.add(e);
        return r;
    }

    private static JsonObject find(JsonArray all, String key, String value) {
        JsonArray r = filter(all, key, value == null ? "\0" : value);
        return r.size() == 0 ? null : r.get(0).getAsJsonObject();
    }

    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
        return o;
    }

    private static String need(Map<String, String> f, String key) {
        String v = f.get(key);
        if (v == null || v.trim().isEmpty()) throw new Err(400, "缺少参数 " + key);
        return v;
    }

    private static String mobile(Map<String, String> f) {
        String m = f.get("mobile");
        if (m == null || !m.matches("1\\d{10}")) throw new Err(400, "请输入正确的手机号码");
        return m;
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String join(Map<String, String> m, boolean encode) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) {
            try {
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=')
                        .append(encode ? URLEncoder.encode(e.getValue(), "UTF-8") : e.getValue());
            } catch (Exception x) {
                throw new IllegalStateException(x);
            }
        }
        return sb.toString();
    }

    private static void form(String s, Map<String, String> f) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) f.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
        }
    }

    private static void multipart(byte[] body, String ct, Map<String, String> f, Map<String, byte[]> files) {
        String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(body, L1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = NAME.matcher(part);
            if (h < 0 || !m.find() || m.start() > h) continue;
            byte[] v = part.substring(h + 4, part.length() - 2).getBytes(L1);
            if (part.substring(0, h).contains("filename=")) files.put(m.group(1), v);
            else f.put(m.group(1), new String(v, U8));
        }
    }
}
