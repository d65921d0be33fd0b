// Stand-in of the app's shop server: the start path (login, staff, home figures, version check,
// pay QR codes).
package com.torritro.shop.server;

import com.alibaba.fastjson.JSONObject;

final class AccountRoutes {
    private AccountRoutes() {
    }

    /**
     * Still to add (account.md section 2): PUT /v1/shop/set-delivery, /v1/shop/set-shop-hours,
     * /v1/staff/update, /v1/staff/update-pwd; POST /v1/document/create (multipart, Req.files),
     * /v1/bulletin/feedback-type-find, /v1/bulletin/feedback-create.
     */
    static void register(ShopServer s) {
        // The app splits "name@wechat" into user_name and wx_account.
        s.openRoute("/v1/logins", r -> {
            for (Object o : s.list("staff")) {
                JSONObject staff = (JSONObject) o;
                if (staff.getString("user_name").equals(r.param("user_name"))
                        && staff.getString("wx_account").equals(r.param("wx_account"))
                        && staff.getString("password").equals(r.param("password"))) {
                    String token = "tk" + staff.getString("id") + "-" + s.newId();
                    s.state().getJSONObject("tokens").put(token, staff.getString("id"));
                    JSONObject tokens = new JSONObject();
                    tokens.put("token", token);
                    tokens.put("expires_in", 7 * 86400);
                    JSONObject data = new JSONObject();
                    data.put("staff", s.staffJson(staff));
                    data.put("tokens", tokens);
                    return ShopServer.ok(data);
                }
            }
            return ShopServer.error(10001, "账号或密码错误");
        });
        s.route("/v1/staff/get", r -> ShopServer.ok(s.staffJson(r.staff)));
        // Today's sales and order count (local day), and what waits for the shop.
        s.route("/v1/staff/home-data", r -> {
            long today = ShopServer.dayStart(ShopServer.now());
            long summary = 0;
            int count = 0;
            int delivery = 0;
            int selfPickUp = 0;
            for (Object o : s.list("orders")) {
                JSONObject order = (JSONObject) o;
                String status = order.getString("orderStatusKey");
                if (ShopServer.isSale(order) && order.getLongValue("created") >= today) {
                    summary += order.getLongValue("should_pay");
                    count++;
                }
                if ("2".equals(status)) {
                    delivery++;
                } else if ("3".equals(status) && "2".equals(order.getString("pickup_type"))) {
                    selfPickUp++;
                }
            }
            int afterSale = 0;
            for (Object o : s.list("after_sales")) {
                if ("1".equals(((JSONObject) o).getString("status"))) {
                    afterSale++;
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("summary", summary);
            data.put("order_count", count);
            data.put("delivery", delivery);
            data.put("selfPickUp", selfPickUp);
            data.put("afterSale", afterSale);
            return ShopServer.ok(data);
        });
        // The latest version; the app compares its code with its own.
        s.route("/v1/bulletin/check-version", r -> {
            JSONObject v = (JSONObject) s.state().getJSONObject("version").clone();
            if (v.getString("url").startsWith("/")) {
                v.put("url", r.url(v.getString("url")));
            }
            return ShopServer.ok(v);
        });
        s.route("/v1/qrcode/staff-pay", r -> qr(r.url("/pay/staff/" + r.staff.getString("id"))));
        s.route("/v1/qrcode/shop-sub-pay", r ->
                qr(r.url("/pay/shop-sub/" + s.state().getJSONObject("shop").getString("shop_sub_id"))));
    }

    private static JSONObject qr(String url) {
        JSONObject data = new JSONObject();
        data.put("url", url);
        return ShopServer.ok(data);
    }
}
