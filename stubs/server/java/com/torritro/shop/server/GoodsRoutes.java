// Stand-in of the app's shop server: goods calls.
package com.torritro.shop.server;

final class GoodsRoutes {
    private GoodsRoutes() {
    }

    /**
     * To add (goods.md section 2): GET /v1/product/query (on_sale/sold_out, name, page, count);
     * POST /v1/product/sell, /v1/product/shipping, /v1/product/self-pickup; and the SKU calls of
     * the missing CommodityManageEditSKUActivity (products carry "skus" in the seed).
     */
    static void register(ShopServer s) {
    }
}
