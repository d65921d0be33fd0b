// Stand-in of the app's shop server: a small local HTTP server that answers the app's calls by
// path, on whatever host and scheme the app names, from in-memory state seeded by shop-seed.json,
// and serves the pictures those answers name (/img/...).
package com.torritro.shop.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class ShopServer {

    /** One call of the app. */
    public interface Handler {
        /** Returns the reply: a JSONObject (usually from ok/error) or a String. */
        Object handle(Req r) throws Exception;
    }

    /** What a handler gets from a request. */
    public static final class Req {
        public String method;
        public String path;
        /** The Host header, so that URLs handed out point back here. */
        public String host;
        /** Query and form/multipart fields; the query wins on a clash. */
        public final Map<String, String> params = new HashMap<>();
        /** Multipart file parts by field name. */
        public final Map<String, byte[]> files = new HashMap<>();
        public String token;
        /** The staff member the token belongs to; null on an open route. */
        public JSONObject staff;

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        /** An absolute URL on this server, e.g. for a QR code or an upload. */
        public String url(String path) {
            return "http://" + (host == null ? "127.0.0.1" : host) + path;
        }
    }

    public static final int ERR_TOKEN = 40001;

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Boolean> open = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private HttpServer http;
    private JSONObject state;
    private int seq;

    public ShopServer() {
        reset();
        AccountRoutes.register(this);
        OrderRoutes.register(this);
        AfterSaleRoutes.register(this);
        GoodsRoutes.register(this);
        StatisticsRoutes.register(this);
        VerifyRoutes.register(this);
    }

    public static void main(String[] args) throws Exception {
        ShopServer s = new ShopServer();
        int port = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop server stand-in at http://127.0.0.1:" + port);
        new CountDownLatch(1).await();
    }

    /** Listens on 127.0.0.1 (port 0 picks a free one) and returns the bound port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** Drops every change and re-reads the seed. */
    public synchronized void reset() {
        try (InputStream in = ShopServer.class.getResourceAsStream("/shop-seed.json")) {
            state = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        resolveTimes(state, now());
        for (Object o : state.getJSONArray("products")) {
            decorateProduct((JSONObject) o);
        }
        for (Object o : state.getJSONArray("orders")) {
            decorate((JSONObject) o);
        }
        seq = 0;
        images.clear();
    }

    /** The live state: tests and routes read and change it. */
    public JSONObject state() {
        return state;
    }

    /** A route that needs a valid access_token. */
    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    /** A route that needs no token (login). */
    public void openRoute(String path, Handler h) {
        routes.put(path, h);
        open.put(path, true);
    }

    // ---- replies ----

    public static JSONObject ok(Object data) {
        JSONObject o = new JSONObject(true);
        o.put("errcode", 0);
        o.put("errmsg", "ok");
        if (data != null) {
            o.put("data", data);
        }
        return o;
    }

    public static JSONObject error(int code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("errcode", code);
        o.put("errmsg", msg);
        return o;
    }

    /** ok() with one page of {@code all}: "page" (0-based) and "count" from the request. */
    public static JSONObject okPage(JSONArray all, Req r, int defaultCount) {
        int count = Math.max(1, r.intParam("count", defaultCount));
        int page = Math.max(0, r.intParam("page", 0));
        JSONArray data = new JSONArray();
        for (int i = page * count; i < Math.min(all.size(), (page + 1) * count); i++) {
            data.add(all.get(i));
        }
        JSONObject reply = ok(data);
        JSONObject p = new JSONObject(true);
        p.put("page", page);
        p.put("count", count);
        p.put("total_count", all.size());
        p.put("total_page", (all.size() + count - 1) / count);
        reply.put("page", p);
        return reply;
    }

    // ---- state helpers ----

    public JSONArray list(String name) {
        return state.getJSONArray(name);
    }

    /** The record of a list with that "id" (compared as text), or null. */
    public JSONObject find(String list, Object id) {
        for (Object o : list(list)) {
            if (String.valueOf(id).equals(((JSONObject) o).getString("id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** A fresh numeric id for a created record. */
    public synchronized String newId() {
        return String.valueOf(90000 + ++seq);
    }

    /** The staff member a token belongs to, or null. */
    public JSONObject staffForToken(String token) {
        String id = token == null ? null : state.getJSONObject("tokens").getString(token);
        return id == null ? null : find("staff", id);
    }

    /** The user object the app reads (UserInfo): the staff record joined with the shop's. */
    public JSONObject staffJson(JSONObject staff) {
        JSONObject shop = state.getJSONObject("shop");
        JSONObject u = new JSONObject(true);
        for (String k : new String[]{"id", "user_name", "real_name", "head_img_url", "mobile",
                "is_default", "is_cancel", "is_single_setting"}) {
            u.put(k, staff.get(k));
        }
        for (String k : new String[]{"shop_id", "shop_sub_id", "shop_name", "shop_sub_name",
                "businesshour", "self_pickup_status", "shipping_status", "is_open_sub"}) {
            u.put(k, shop.get(k));
        }
        return u;
    }

    /** Now, in unix seconds. */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Local midnight of the day holding {@code sec}, in unix seconds. */
    public static long dayStart(long sec) {
        ZoneId z = ZoneId.systemDefault();
        return java.time.Instant.ofEpochSecond(sec).atZone(z).toLocalDate().atStartOfDay(z).toEpochSecond();
    }

    /** A paid order that counts in the sales figures: to ship, to pick up, done or in after-sale. */
    public static boolean isSale(JSONObject order) {
        return java.util.Arrays.asList("2", "3", "4", "5").contains(order.getString("orderStatusKey"));
    }

    /** Fills a product's stock ("reserves", the sum of its SKUs') and its lowest price. */
    public void decorateProduct(JSONObject p) {
        long reserves = 0;
        long price = Long.MAX_VALUE;
        for (Object o : p.getJSONArray("skus")) {
            JSONObject sku = (JSONObject) o;
            reserves += sku.getLongValue("reserves");
            price = Math.min(price, sku.getLongValue("price"));
        }
        p.put("reserves", reserves);
        p.put("show_price", price == Long.MAX_VALUE ? 0 : price);
    }

    /**
     * Fills an order's derived fields: the status/type/pay/pickup texts, the buyer (wxUserInfos,
     * orderDelivery) from its uid, each goods line from its sku_id, the goods count and total,
     * what is to pay, when and how much was paid. Call it again after changing a key.
     */
    public void decorate(JSONObject o) {
        JSONObject t = state.getJSONObject("texts");
        String status = o.getString("orderStatusKey");
        String self = "2".equals(o.getString("pickup_type")) ? "s" : "";
        String st = t.getJSONObject("status").getString(status + self);
        o.put("orderStatusText", st != null ? st : t.getJSONObject("status").getString(status));
        o.put("orderTypeText", t.getJSONObject("type").getString(o.getString("order_type")));
        o.put("orderPayText", t.getJSONObject("pay").getString(o.getString("orderPayKey")));
        o.put("pickup_type_text", t.getJSONObject("pickup").getString(o.getString("pickup_type")));
        for (Object c : list("customers")) {
            JSONObject customer = (JSONObject) c;
            if (customer.getString("uid").equals(o.getString("uid"))) {
                JSONObject wx = new JSONObject(true);
                for (String k : new String[]{"nickname", "headimgurl", "memberGradeName", "mobile"}) {
                    wx.put(k, customer.get(k));
                }
                o.put("wxUserInfos", wx);
                JSONObject delivery = new JSONObject(true);
                delivery.put("consignee", customer.get("nickname"));
                delivery.put("tel", customer.get("mobile"));
                delivery.put("address", customer.get("address"));
                o.putIfAbsent("orderDelivery", delivery);
            }
        }
        JSONArray details = o.getJSONArray("orderDetails");
        if (details != null && !details.isEmpty()) {
            long total = 0;
            int num = 0;
            for (int i = 0; i < details.size(); i++) {
                JSONObject item = details.getJSONObject(i);
                for (Object p : list("products")) {
                    JSONObject product = (JSONObject) p;
                    for (Object k : product.getJSONArray("skus")) {
                        JSONObject sku = (JSONObject) k;
                        if (sku.getString("id").equals(item.getString("sku_id")) && !item.containsKey("price")) {
                            item.put("id", o.getString("id") + "-" + (i + 1));
                            item.put("product_id", product.get("id"));
                            item.put("product_name", product.get("name"));
                            item.put("img", product.get("img"));
                            item.put("price", sku.get("price"));
                            item.put("kinds", sku.get("kinds"));
                        }
                    }
                }
                total += item.getLongValue("price") * item.getIntValue("num");
                num += item.getIntValue("num");
            }
            o.put("total_price", total);
            o.put("orderProductNum", String.valueOf(num));
        } else {
            o.putIfAbsent("orderDetails", new JSONArray());
            o.putIfAbsent("orderProductNum", "0");
        }
        long discounts = 0;
        for (String k : new String[]{"point_discount", "red_discount", "reduction_discount",
                "member_discount_num", "groupon_discount", "card_discount", "seller_cut"}) {
            o.putIfAbsent(k, 0);
            discounts += o.getLongValue(k);
        }
        o.putIfAbsent("delivery_fee", 0);
        o.putIfAbsent("pickup_date", 0);
        for (String k : new String[]{"pickup_code", "seller_mark", "customer_mark"}) {
            o.putIfAbsent(k, "");
        }
        o.put("should_pay", Math.max(0, o.getLongValue("total_price") + o.getLongValue("delivery_fee") - discounts));
        // Unpaid: waiting for payment, cash on delivery not yet delivered, or marked so.
        boolean unpaid = "1".equals(status) || o.getBooleanValue("unpaid")
                || "3".equals(o.getString("orderPayKey")) && ("2".equals(status) || "3".equals(status));
        if (unpaid) {
            o.remove("pay_time");
        } else {
            o.putIfAbsent("pay_time", o.getLongValue("created") + 60);
        }
        o.put("payed", unpaid ? 0 : o.getLongValue("should_pay"));
        o.putIfAbsent("modified", o.get("created"));
    }

    private static final Pattern TIME = Pattern.compile("@([+-]?\\d+)([ds])(?: (\\d\\d):(\\d\\d))?");

    /**
     * Seed times are written relative to now: "@-3d 10:30" is that local time three days ago,
     * "@-600s" ten minutes ago. Today's clock times ("@0d 10:30") are scaled into the part of
     * today that has passed, so that they are never in the future.
     */
    static void resolveTimes(Object node, long now) {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            for (Map.Entry<String, Object> e : o.entrySet()) {
                Long t = time(e.getValue(), now);
                if (t != null) {
                    e.setValue(t);
                } else {
                    resolveTimes(e.getValue(), now);
                }
            }
        } else if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.size(); i++) {
                Long t = time(a.get(i), now);
                if (t != null) {
                    a.set(i, t);
                } else {
                    resolveTimes(a.get(i), now);
                }
            }
        }
    }

    private static Long time(Object v, long now) {
        Matcher m = v instanceof String ? TIME.matcher((String) v) : null;
        if (m == null || !m.matches()) {
            return null;
        }
        long n = Long.parseLong(m.group(1));
        if ("s".equals(m.group(2))) {
            return now + n;
        }
        long clock = m.group(3) == null ? 0 : Integer.parseInt(m.group(3)) * 3600L + Integer.parseInt(m.group(4)) * 60L;
        ZoneId z = ZoneId.systemDefault();
        LocalDate day = LocalDate.now(z).plusDays(n);
        long midnight = day.atStartOfDay(z).toEpochSecond();
        if (n == 0) {
            return midnight + (now - midnight) * clock / 86400;
        }
        return day.atTime(LocalTime.ofSecondOfDay(clock)).atZone(z).toEpochSecond();
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        Object reply;
        int status = 200;
        try {
            Req r = parse(ex);
            Handler h = routes.get(r.path);
            if (r.path.startsWith("/img/")) {
                reply = image(r.path);
            } else if (h == null) {
                status = 404;
                reply = error(404, "no such call: " + r.path);
            } else {
                synchronized (this) {
                    if (!open.containsKey(r.path)) {
                        r.staff = staffForToken(r.token);
                    }
                    if (!open.containsKey(r.path) && r.staff == null) {
                        reply = error(ERR_TOKEN, "登录已失效, 请重新登录");
                    } else {
                        reply = h.handle(r);
                    }
                }
            }
        } catch (Exception e) {
            status = 500;
            reply = error(500, String.valueOf(e));
        }
        byte[] body = reply instanceof byte[] ? (byte[]) reply : (reply instanceof String ? (String) reply
                : JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/jpeg" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Keeps an uploaded picture; returns its URL on this server. */
    public synchronized String saveImage(Req r, byte[] data) {
        String path = "/img/up/" + newId() + ".jpg";
        images.put(path, data);
        return r.url(path);
    }

    /** An uploaded picture, else a plain square in a colour of its own for each seeded image path. */
    private synchronized byte[] image(String path) throws IOException {
        if (images.containsKey(path)) {
            return images.get(path);
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.host = ex.getRequestHeaders().getFirst("Host");
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r.params);
        }
        form(ex.getRequestURI().getRawQuery(), r.params);
        r.token = r.params.get("access_token");
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2;
            int next = indexOf(body, sep, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            ByteArrayOutputStream part = new ByteArrayOutputStream();
            part.write(body, headEnd + 4, Math.max(0, next - 2 - (headEnd + 4)));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (head.contains("filename=")) {
                    r.files.put(name.group(1), part.toByteArray());
                } else {
                    r.params.put(name.group(1), part.toString(StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
