// Stand-in of the app's shop server: after-sale calls (the records, the merchant's answers to them,
// and the shop's return addresses).
package com.torritro.shop.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * An after-sale record has a type ("1" refund only, "3" return and refund), a processing_state and
 * a status ("1" in application, "2" in hand, "3" completed), and names its order by order_id.
 * type 1: 1 applied -> 2 agreed, to refund by hand (auto "2") -> 4 refunded; or 1 -> 3 refused.
 * type 3: 9 applied -> 10 return agreed, the buyer sends the goods back -> 11 goods arrived ->
 * 4 refunded (auto "1") or 17 goods confirmed, to refund by hand -> 4; or 9 -> 5 return refused,
 * 11 -> 6 goods refused. Every answer is the updated record with its order attached.
 */
final class AfterSaleRoutes {
    private static final String WRONG_STATE = "该售后单当前状态不能进行此操作";

    private AfterSaleRoutes() {
    }

    static void register(ShopServer s) {
        // The records of one status, newest first.
        s.route("/v1/after-sale/after-sale-list", r -> {
            JSONArray all = new JSONArray();
            for (Object o : s.list("after_sales")) {
                JSONObject rec = (JSONObject) o;
                if (r.param("_status", "").isEmpty() || r.param("_status").equals(rec.getString("status"))) {
                    all.add(withOrder(s, rec));
                }
            }
            all.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("created"), ((JSONObject) a).getLongValue("created")));
            return ShopServer.okPage(all, r, 20);
        });
        // Agrees to a refund application: refunded at once when automatic, else left to refund by hand.
        s.route("/v1/after-sale/refund-pass", r -> change(s, r, rec -> is(rec, "1", "1"), rec -> {
            if ("1".equals(rec.getString("auto"))) {
                refunded(s, rec);
            } else {
                set(rec, "2", "2", "已同意退款, 待手动退款");
            }
        }));
        // Refuses a refund application (type 1) or a return application (type 3) with a reason.
        s.route("/v1/after-sale/refund-refuse", r -> reply(r) == null ? needReply()
                : change(s, r, rec -> is(rec, "1", "1") || is(rec, "3", "9"), rec -> refused(s, rec,
                "1".equals(rec.getString("type")) ? "3" : "5",
                "1".equals(rec.getString("type")) ? "商家已拒绝退款" : "商家已拒绝退货", reply(r))));
        // Agrees to a return application, naming the shop address the goods go back to.
        s.route("/v1/after-sale/sale-return-pass", r -> s.find("return_addresses", r.param("address_id", "")) == null
                ? ShopServer.error(1, "请选择退货地址")
                : change(s, r, rec -> is(rec, "3", "9"), rec -> {
                    set(rec, "10", "2", "已同意退货, 待买家寄回");
                    rec.put("address_id", r.param("address_id"));
                }));
        // Confirms the returned goods: refunded at once when automatic, else left to refund by hand.
        s.route("/v1/after-sale/sale-return-confirm-pass", r -> change(s, r, rec -> is(rec, "3", "11"), rec -> {
            if ("1".equals(rec.getString("auto"))) {
                refunded(s, rec);
            } else {
                set(rec, "17", "2", "已确认收货, 待手动退款");
            }
        }));
        s.route("/v1/after-sale/sale-return-confirm-refuse", r -> reply(r) == null ? needReply()
                : change(s, r, rec -> is(rec, "3", "11"), rec -> refused(s, rec, "6", "商家拒绝确认收货", reply(r))));
        // The merchant has refunded by hand.
        s.route("/v1/after-sale/after-sale-confirm", r ->
                change(s, r, rec -> is(rec, "1", "2") || is(rec, "3", "17"), rec -> refunded(s, rec)));

        s.route("/v1/shop/address-list", r -> ShopServer.ok(s.list("return_addresses")));
        s.route("/v1/shop/add-address", r -> {
            JSONObject a = new JSONObject(true);
            a.put("id", s.newId());
            for (String k : new String[]{"return_consignee", "return_phone", "return_address"}) {
                if (r.param(k, "").trim().isEmpty()) {
                    return ShopServer.error(1, "请填写完整的退货地址");
                }
                a.put(k, r.param(k));
            }
            s.list("return_addresses").add(a);
            JSONObject data = new JSONObject();
            data.put("id", a.get("id"));
            return ShopServer.ok(data);
        });
        s.route("/v1/shop/delete-address", r -> {
            JSONObject a = s.find("return_addresses", r.param("id", ""));
            if (a == null) {
                return ShopServer.error(1, "退货地址不存在");
            }
            s.list("return_addresses").remove(a);
            return ShopServer.ok(null);
        });
    }

    /** A copy of the record with its order attached. */
    private static JSONObject withOrder(ShopServer s, JSONObject rec) {
        JSONObject out = (JSONObject) rec.clone();
        out.put("order", s.find("orders", rec.getString("order_id")));
        return out;
    }

    private static boolean is(JSONObject rec, String type, String state) {
        return type.equals(rec.getString("type")) && state.equals(rec.getString("processing_state"));
    }

    private static String reply(ShopServer.Req r) {
        String reply = r.param("reply", "").trim();
        return reply.isEmpty() ? null : reply;
    }

    private static JSONObject needReply() {
        return ShopServer.error(1, "请输入拒绝原因");
    }

    /** Applies {@code action} to the record named by "id" when {@code allowed} holds for it. */
    private static JSONObject change(ShopServer s, ShopServer.Req r, Predicate<JSONObject> allowed, Consumer<JSONObject> action) {
        JSONObject rec = s.find("after_sales", r.param("id", ""));
        if (rec == null) {
            return ShopServer.error(1, "售后单不存在");
        }
        if (!allowed.test(rec)) {
            return ShopServer.error(2, WRONG_STATE);
        }
        action.accept(rec);
        rec.put("modified", ShopServer.now());
        return ShopServer.ok(withOrder(s, rec));
    }

    private static void set(JSONObject rec, String state, String status, String text) {
        rec.put("processing_state", state);
        rec.put("status", status);
        rec.put("deal_order_text", text);
    }

    /** Refunded: the record is done and its order closed. */
    private static void refunded(ShopServer s, JSONObject rec) {
        set(rec, "4", "3", "退款成功");
        rec.put("result", "已退款");
        order(s, rec, "7");
    }

    /** Refused: the record is done and its order back to done. */
    private static void refused(ShopServer s, JSONObject rec, String state, String text, String reply) {
        set(rec, state, "3", text);
        rec.put("result", reply);
        order(s, rec, "4");
    }

    private static void order(ShopServer s, JSONObject rec, String status) {
        JSONObject order = s.find("orders", rec.getString("order_id"));
        if (order != null) {
            order.put("orderStatusKey", status);
            s.decorate(order);
        }
    }
}
