// Stand-in of the app's shop server: order calls (lists, details, close, pickup, shipping).
package com.torritro.shop.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

final class OrderRoutes {
    private OrderRoutes() {
    }

    static void register(ShopServer s) {
        // The old list of a period: createStart..createEnd (seconds) cover whole local days, so one
        // instant names its day. order_status is the old code (oldStatus); totals over all pages.
        s.route("/v1/order/find", r -> {
            long from = r.param("createStart") == null ? 0 : ShopServer.dayStart(Long.parseLong(r.param("createStart")));
            long to = r.param("createEnd") == null ? Long.MAX_VALUE
                    : ShopServer.dayStart(Long.parseLong(r.param("createEnd"))) + 86400;
            String status = r.param("order_status", null);
            JSONArray all = new JSONArray();
            long amount = 0;
            for (JSONObject o : orders(s, o -> o.getLongValue("created") >= from && o.getLongValue("created") < to
                    && (status == null || status.equals(oldStatus(o))))) {
                all.add(old(s, o));
                amount += o.getLongValue("should_pay");
            }
            JSONObject reply = ShopServer.okPage(all, r, 20);
            reply.getJSONObject("page").put("total_amount", amount);
            return reply;
        });
        s.route("/v1/order/get", r -> {
            JSONObject o = s.find("orders", r.param("id"));
            return o == null ? missing() : ShopServer.ok(old(s, o));
        });
        s.route("/v1/order/detail", r -> {
            JSONObject o = s.find("orders", r.param("id"));
            return o == null ? missing() : ShopServer.ok(o);
        });
        // One status ("7") or JSON arrays of status, pickup, type and pay codes ("[2,3]", "[]" for
        // any), and a search key matched in the order number or the buyer's mobile.
        s.route("/v1/order/query", r -> {
            List<String> status = codes(r.param("_status"));
            List<String> pickup = codes(r.param("pickup_type"));
            List<String> type = codes(r.param("order_type"));
            List<String> pay = codes(r.param("pay_type"));
            String key = r.param("search_key", null);
            return ShopServer.okPage(new JSONArray(new ArrayList<>(orders(s, o ->
                    (status.isEmpty() || status.contains(o.getString("orderStatusKey")))
                    && (pickup.isEmpty() || pickup.contains(o.getString("pickup_type")))
                    && (type.isEmpty() || type.contains(o.getString("order_type")))
                    && (pay.isEmpty() || pay.contains(o.getString("orderPayKey")))
                    && (key == null || o.getString("order_no").contains(key)
                    || String.valueOf(buyer(o).getString("mobile")).contains(key))))), r, 20);
        });
        // What the detail offers to close: an order waiting for payment, or one paid on delivery.
        s.route("/v1/order/cancel", r -> change(s, r, o -> "1".equals(o.getString("orderStatusKey"))
                || "3".equals(o.getString("orderPayKey")) && Arrays.asList("2", "3", "4").contains(o.getString("orderStatusKey")),
                "订单当前状态不能关闭", o -> {
                    o.put("orderStatusKey", "7");
                    o.put("unpaid", true);
                    return null;
                }));
        s.route("/v1/order/staff-confirm-receipt", r -> change(s, r, o -> "3".equals(o.getString("orderStatusKey"))
                && "2".equals(o.getString("pickup_type")), "订单不是待自提订单", o -> {
                    if (!o.getString("pickup_code").equals(r.param("pickup_code"))) {
                        return ShopServer.error(40011, "提货码错误");
                    }
                    o.put("orderStatusKey", "4");
                    return null;
                }));
        s.route("/v1/order/deliver", r -> change(s, r, OrderRoutes::toShip, "订单不是待发货订单", o -> {
            if (!logistics(s, r.param("express_type"))) {
                return ShopServer.error(40012, "请选择物流公司");
            }
            if (r.param("express_no", "").isEmpty()) {
                return ShopServer.error(40013, "请输入快递单号");
            }
            o.put("express_type", r.param("express_type"));
            o.put("express_no", r.param("express_no"));
            return shipped(o, r);
        }));
        s.route("/v1/order/merchant-deliver-self", r -> change(s, r, OrderRoutes::toShip, "订单不是待发货订单", o -> {
            if (r.param("tel", "").length() < 7) {
                return ShopServer.error(40014, "请输入正确的电话号码");
            }
            o.put("deliverer_tel", r.param("tel"));
            return shipped(o, r);
        }));
        s.route("/v1/order/logistics", r -> ShopServer.ok(s.list("logistics")));
    }

    /** The order of order_id, checked and changed by {@code apply} (null, or an error to reply). */
    private static Object change(ShopServer s, ShopServer.Req r, Predicate<JSONObject> allowed, String refused,
                                 Function<JSONObject, JSONObject> apply) {
        JSONObject o = s.find("orders", r.param("order_id"));
        if (o == null) {
            return missing();
        }
        if (!allowed.test(o)) {
            return ShopServer.error(40010, refused);
        }
        JSONObject err = apply.apply(o);
        if (err != null) {
            return err;
        }
        o.put("modified", ShopServer.now());
        s.decorate(o);
        return ShopServer.ok(o);
    }

    private static boolean toShip(JSONObject o) {
        return "2".equals(o.getString("orderStatusKey")) && "1".equals(o.getString("pickup_type"));
    }

    private static JSONObject shipped(JSONObject o, ShopServer.Req r) {
        o.put("orderStatusKey", "3");
        o.put("seller_mark", r.param("seller_mark", ""));
        return null;
    }

    private static boolean logistics(ShopServer s, String key) {
        for (Object l : s.list("logistics")) {
            if (((JSONObject) l).getString("key").equals(key)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject missing() {
        return ShopServer.error(40004, "订单不存在");
    }

    /** The orders that pass, newest first. */
    private static List<JSONObject> orders(ShopServer s, Predicate<JSONObject> keep) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.list("orders")) {
            if (keep.test((JSONObject) o)) {
                out.add((JSONObject) o);
            }
        }
        out.sort(Collections.reverseOrder((a, b) -> Long.compare(a.getLongValue("created"), b.getLongValue("created"))));
        return out;
    }

    /** "7" or "[2,3]" as a list of codes; empty for "[]" or nothing. */
    private static List<String> codes(String v) {
        List<String> out = new ArrayList<>();
        if (v == null || v.trim().isEmpty()) {
            return out;
        }
        if (!v.trim().startsWith("[")) {
            out.add(v.trim());
            return out;
        }
        for (Object c : JSONArray.parseArray(v)) {
            out.add(String.valueOf(c));
        }
        return out;
    }

    /** The buyer's wxUserInfos, empty for an order without one. */
    private static JSONObject buyer(JSONObject o) {
        JSONObject wx = o.getJSONObject("wxUserInfos");
        return wx == null ? new JSONObject() : wx;
    }

    /** The old status code: 5 for a paid order that counts as a sale, else 1 unpaid or 7 closed. */
    static String oldStatus(JSONObject o) {
        return ShopServer.isSale(o) ? "5" : o.getString("orderStatusKey");
    }

    /** An order in the old form the day lists and the old detail read (orders.md OE). */
    static JSONObject old(ShopServer s, JSONObject o) {
        JSONObject e = new JSONObject(true);
        JSONObject wx = buyer(o);
        e.put("id", o.get("id"));
        e.put("order_no", o.get("order_no"));
        e.put("order_status", oldStatus(o));
        e.put("order_type", o.get("order_type"));
        e.put("created", o.get("created"));
        e.put("uid", o.get("uid"));
        e.put("user_name", wx.get("nickname"));
        e.put("headimgurl", wx.get("headimgurl"));
        e.put("member_grade_name", wx.get("memberGradeName"));
        e.put("after_sales_happend", "5".equals(o.getString("orderStatusKey")) ? "1" : "0");
        e.put("pay_type", o.get("orderPayText"));
        e.put("shop_sub_name", s.state().getJSONObject("shop").get("shop_sub_name"));
        e.put("discount", o.getLongValue("card_discount") + o.getLongValue("red_discount"));
        for (String k : new String[]{"should_pay", "member_discount_num", "total_price", "point_discount",
                "reduction_discount"}) {
            e.put(k, o.getLongValue(k));
        }
        return e;
    }
}
