// Stand-in of the app's shop server: goods calls (the products of the seed, each with its SKUs).
package com.torritro.shop.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class GoodsRoutes {
    private GoodsRoutes() {
    }

    static void register(ShopServer s) {
        // Products filtered by on_sale (status 1|2), sold_out (1: no stock, 2: in stock) and a
        // name part; a missing or empty filter takes all.
        s.route("/v1/product/query", r -> {
            String onSale = r.param("on_sale", null), soldOut = r.param("sold_out", null), name = r.param("name", "");
            JSONArray all = new JSONArray();
            for (Object o : s.list("products")) {
                JSONObject p = (JSONObject) o;
                boolean noStock = p.getLongValue("reserves") == 0;
                if ((onSale == null || onSale.equals(p.getString("status")))
                        && (soldOut == null || ("1".equals(soldOut) == noStock))
                        && p.getString("name").contains(name)) {
                    JSONObject item = new JSONObject(true);
                    for (String k : new String[]{"id", "name", "img", "show_price", "sales", "reserves",
                            "shipping_status", "self_pickup_status", "status"}) {
                        item.put(k, p.get(k));
                    }
                    all.add(item);
                }
            }
            return ShopServer.okPage(all, r, 20);
        });
        // action 1 puts on sale, 2 takes off sale.
        s.route("/v1/product/sell", r -> {
            JSONObject p = s.find("products", r.param("product_id"));
            int action = r.intParam("action", 0);
            if (p == null) {
                return ShopServer.error(404, "商品不存在");
            }
            if (action != 1 && action != 2) {
                return ShopServer.error(400, "参数错误");
            }
            if (action == 1 && p.getIntValue("shipping_status") == 2 && p.getIntValue("self_pickup_status") == 2) {
                return ShopServer.error(400, "请至少开启一种配送方式");
            }
            p.put("status", action);
            return ShopServer.ok(null);
        });
        s.route("/v1/product/shipping", r -> delivery(s, r, "shipping_status"));
        s.route("/v1/product/self-pickup", r -> delivery(s, r, "self_pickup_status"));
        // The SKUs of one product.
        s.route("/v1/product/sku-query", r -> {
            JSONObject p = s.find("products", r.param("product_id"));
            return p == null ? ShopServer.error(404, "商品不存在") : ShopServer.ok(p.getJSONArray("skus"));
        });
        // One SKU's price (fen) and stock; the product's stock and lowest price follow.
        s.route("/v1/product/sku-update", r -> {
            String price = r.param("price", ""), reserves = r.param("reserves", "");
            if (!price.matches("\\d{1,9}") || !reserves.matches("\\d{1,8}")) {
                return ShopServer.error(400, "价格或库存不正确");
            }
            for (Object o : s.list("products")) {
                JSONObject p = (JSONObject) o;
                for (Object k : p.getJSONArray("skus")) {
                    JSONObject sku = (JSONObject) k;
                    if (sku.getString("id").equals(r.param("id"))) {
                        sku.put("price", Long.parseLong(price));
                        sku.put("reserves", Long.parseLong(reserves));
                        s.decorateProduct(p);
                        return ShopServer.ok(null);
                    }
                }
            }
            return ShopServer.error(404, "规格不存在");
        });
    }

    /** action 1 turns a delivery way on, 2 off, 3 off and takes the product off sale. */
    private static JSONObject delivery(ShopServer s, ShopServer.Req r, String field) {
        JSONObject p = s.find("products", r.param("product_id"));
        int action = r.intParam("action", 0);
        if (p == null) {
            return ShopServer.error(404, "商品不存在");
        }
        if (action < 1 || action > 3) {
            return ShopServer.error(400, "参数错误");
        }
        p.put(field, action == 1 ? 1 : 2);
        if (action == 3) {
            p.put("status", 2);
        }
        return ShopServer.ok(null);
    }
}
