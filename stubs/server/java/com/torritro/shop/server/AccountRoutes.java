// Stand-in of the app's shop server: the start path (login, staff, home figures, version check,
// pay QR codes) and the account calls (staff and shop settings, uploads, feedback).
package com.torritro.shop.server;

import com.alibaba.fastjson.JSONObject;

final class AccountRoutes {
    private AccountRoutes() {
    }

    private static final String MOBILE = "^(13|14|15|17|18|19)\\d{9}$";
    private static final String HOUR = "([01]\\d|2[0-3]):[0-5]\\d";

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
        registerSettings(s);
        registerFeedback(s);
    }

    /** The staff member's own fields, the password, and the shop's delivery ways and hours. */
    private static void registerSettings(ShopServer s) {
        // One field a call: real_name, mobile or head_img_url.
        s.route("/v1/staff/update", r -> {
            String name = r.param("real_name");
            String mobile = r.param("mobile");
            String head = r.param("head_img_url");
            if (name != null) {
                if (name.trim().isEmpty() || name.length() > 10) {
                    return ShopServer.error(20001, "姓名不能为空且不能超过10个字");
                }
                r.staff.put("real_name", name);
            } else if (mobile != null) {
                if (!mobile.matches(MOBILE)) {
                    return ShopServer.error(20002, "手机号码格式不正确");
                }
                for (Object o : s.list("staff")) {
                    JSONObject other = (JSONObject) o;
                    if (other != r.staff && mobile.equals(other.getString("mobile"))) {
                        return ShopServer.error(20003, "该手机号已被其他账号使用");
                    }
                }
                r.staff.put("mobile", mobile);
            } else if (head != null && !head.isEmpty()) {
                r.staff.put("head_img_url", head);
            } else {
                return ShopServer.error(20000, "没有要修改的内容");
            }
            return ShopServer.ok(s.staffJson(r.staff));
        });
        s.route("/v1/staff/update-pwd", r -> {
            String next = r.param("new_pwd", "");
            if (!r.staff.getString("password").equals(r.param("old_pwd"))) {
                return ShopServer.error(20011, "原密码不正确");
            }
            if (next.length() < 6) {
                return ShopServer.error(20012, "新密码不能少于6位");
            }
            r.staff.put("password", next);
            return ShopServer.ok(null);
        });
        // "1" turns a delivery way on, "2" off; only the shop's main account may.
        s.route("/v1/shop/set-delivery", r -> {
            if (r.staff.getIntValue("is_default") != 1) {
                return ShopServer.error(20021, "没有权限");
            }
            JSONObject shop = s.state().getJSONObject("shop");
            int changed = 0;
            for (String k : new String[]{"shipping_status", "self_pickup_status"}) {
                String v = r.param(k);
                if (v != null) {
                    if (!"1".equals(v) && !"2".equals(v)) {
                        return ShopServer.error(20022, "参数错误");
                    }
                    shop.put(k, Integer.parseInt(v));
                    changed++;
                }
            }
            return changed == 0 ? ShopServer.error(20022, "参数错误") : ShopServer.ok(null);
        });
        s.route("/v1/shop/set-shop-hours", r -> {
            if (r.staff.getIntValue("is_default") != 1) {
                return ShopServer.error(20021, "没有权限");
            }
            String begin = r.param("begin", "");
            String end = r.param("end", "");
            if (!begin.matches(HOUR) || !end.matches(HOUR)) {
                return ShopServer.error(20023, "营业时间格式不正确");
            }
            s.state().getJSONObject("shop").put("businesshour", begin + "-" + end);
            return ShopServer.ok(null);
        });
    }

    /** Uploads (kept and served at the URL handed back) and the feedback types and entries. */
    private static void registerFeedback(ShopServer s) {
        s.route("/v1/document/create", r -> {
            if (r.files.isEmpty()) {
                return ShopServer.error(20031, "没有上传文件");
            }
            byte[] file = r.files.values().iterator().next();
            String url = s.saveImage(r, file);
            JSONObject doc = new JSONObject(true);
            doc.put("id", s.newId());
            doc.put("file_cdn_path", url);
            doc.put("size", file.length);
            doc.put("staff_id", r.staff.getString("id"));
            s.list("documents").add(doc);
            return ShopServer.ok(doc);
        });
        s.route("/v1/bulletin/feedback-type-find", r -> ShopServer.okPage(s.list("feedback_types"), r, 100));
        s.route("/v1/bulletin/feedback-create", r -> {
            if (s.find("feedback_types", r.param("feedback_type_id")) == null) {
                return ShopServer.error(20041, "请选择反馈类型");
            }
            if (r.param("issue", "").trim().isEmpty()) {
                return ShopServer.error(20042, "请输入反馈内容");
            }
            if (!r.param("mobile", "").matches(MOBILE)) {
                return ShopServer.error(20002, "手机号码格式不正确");
            }
            JSONObject feedback = new JSONObject(true);
            feedback.put("id", s.newId());
            for (String k : new String[]{"feedback_type_id", "title", "issue", "issue_img", "mobile"}) {
                feedback.put(k, r.param(k, ""));
            }
            feedback.put("staff_id", r.staff.getString("id"));
            feedback.put("created", ShopServer.now());
            s.list("feedbacks").add(feedback);
            return ShopServer.ok(feedback);
        });
    }

    private static JSONObject qr(String url) {
        JSONObject data = new JSONObject();
        data.put("url", url);
        return ShopServer.ok(data);
    }
}
