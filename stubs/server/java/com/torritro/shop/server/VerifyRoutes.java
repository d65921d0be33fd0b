// Stand-in of the app's shop server: verification and cash desk calls. Coupon cards and pickup
// codes are checked and verified (each verification joins the history); a scanned pay code pays
// at once, stays "paying" for its number of status polls, or is refused; every payment is a
// cashier order (type 10) among the shop's orders.
package com.torritro.shop.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class VerifyRoutes {
    private VerifyRoutes() {
    }

    static void register(ShopServer s) {
        // What a code is: 1 a coupon card, 2 a pickup order, 3 both, 0 neither.
        s.route("/v1/cancel-record/check-code", r -> {
            String code = r.param("code", "");
            JSONObject card = card(s, code);
            JSONObject order = null;
            for (Object o : s.list("orders")) {
                JSONObject candidate = (JSONObject) o;
                if ("2".equals(candidate.getString("pickup_type")) && code.equals(candidate.getString("pickup_code"))) {
                    order = candidate;
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("type", (card != null ? 1 : 0) + (order != null ? 2 : 0));
            data.put("card", card);
            data.put("order", order);
            return ShopServer.ok(data);
        });
        s.route("/v1/cancel-record/check-card-code", r -> {
            JSONObject card = card(s, r.param("code", ""));
            return card == null ? ShopServer.error(60001, "卡券不存在") : ShopServer.ok(card);
        });
        // Marks a card used by the caller, now, and records it in the history.
        s.route("/v1/cancel-record/cancel-card-do", r -> {
            JSONObject card = card(s, r.param("code", ""));
            if (card == null) {
                return ShopServer.error(60001, "卡券不存在");
            }
            long now = ShopServer.now();
            if (card.getIntValue("_status") != 3) {
                return ShopServer.error(60002, "卡券" + card.getString("_status_text") + ", 不能核销");
            }
            if (now < card.getLongValue("begin_time")) {
                return ShopServer.error(60003, "卡券尚未生效");
            }
            if (now > card.getLongValue("end_time")) {
                return ShopServer.error(60004, "卡券已过期");
            }
            card.put("_status", 4);
            card.put("_status_text", "已核销");
            card.put("verification_operator", r.staff.getString("real_name"));
            card.put("verification_time", now);
            JSONObject info = card.getJSONObject("cardTypeInfo");
            JSONObject staff = new JSONObject();
            staff.put("real_name", r.staff.getString("real_name"));
            JSONObject record = new JSONObject(true);
            record.put("id", s.newId());
            record.put("cancel_type", 1);
            record.put("code", card.getString("code"));
            record.put("cancel_id", "");
            record.put("created", now);
            record.put("coupon_title", info.getString("title"));
            record.put("coupon_type", info.getIntValue("wx_card_type"));
            record.put("shopStaff", staff);
            s.list("cancel_records").add(record);
            return ShopServer.ok(null);
        });
        // The history, newest first, one page of "count" rows as a plain array.
        s.route("/v1/cancel-record/query", r -> {
            JSONArray all = new JSONArray(s.list("cancel_records"));
            all.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("created"), ((JSONObject) a).getLongValue("created")));
            return ShopServer.okPage(all, r, 30);
        });
        s.route("/v1/payment/scan-pay", r -> {
            JSONObject payCode = null;
            for (Object o : s.list("pay_codes")) {
                if (((JSONObject) o).getString("code").equals(r.param("code"))) {
                    payCode = (JSONObject) o;
                }
            }
            if (payCode == null) {
                return ShopServer.error(70001, "付款码无效, 请顾客刷新付款码");
            }
            long price;
            try {
                price = Long.parseLong(r.param("total_price", ""));
            } catch (NumberFormatException e) {
                price = 0;
            }
            if (price <= 0) {
                return ShopServer.error(70002, "收款金额有误");
            }
            String id = s.newId();
            JSONObject order = new JSONObject(true);
            order.put("id", id);
            order.put("order_no", "1000" + id);
            order.put("order_type", "10");
            order.put("orderPayKey", "5");
            order.put("pickup_type", "0");
            order.put("uid", payCode.getString("uid"));
            order.put("created", ShopServer.now());
            order.put("total_price", price);
            order.put("pay_code", payCode.getString("code"));
            order.put("pay_polls", payCode.getIntValue("polls"));
            boolean paid = "success".equals(payCode.getString("result"));
            order.put("orderStatusKey", paid ? "4" : "1");
            if (paid) {
                order.put("pay_time", ShopServer.now());
            }
            s.decorate(order);
            s.list("orders").add(0, order);
            return payResult(order);
        });
        // An order's payment: a cashier order still paying takes one of its polls, and is paid
        // once they are used up.
        s.route("/v1/payment/sync-status", r -> {
            JSONObject order = s.find("orders", r.param("id"));
            if (order == null) {
                return ShopServer.error(70003, "订单不存在");
            }
            if ("1".equals(order.getString("orderStatusKey")) && order.containsKey("pay_code")) {
                if (!order.containsKey("pay_polls")) {
                    for (Object o : s.list("pay_codes")) {
                        if (((JSONObject) o).getString("code").equals(order.getString("pay_code"))) {
                            order.put("pay_polls", ((JSONObject) o).getIntValue("polls"));
                        }
                    }
                }
                int polls = order.getIntValue("pay_polls");
                if (polls > 0) {
                    order.put("pay_polls", polls - 1);
                } else {
                    order.put("orderStatusKey", "4");
                    order.put("pay_time", ShopServer.now());
                    order.put("modified", ShopServer.now());
                    s.decorate(order);
                }
            }
            return payResult(order);
        });
    }

    private static JSONObject card(ShopServer s, String code) {
        for (Object o : s.list("cards")) {
            if (((JSONObject) o).getString("code").equals(code)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject payResult(JSONObject order) {
        JSONObject data = new JSONObject(true);
        data.put("result", order.containsKey("pay_time") ? "success" : "paying");
        data.put("order", order);
        return ShopServer.ok(data);
    }
}
