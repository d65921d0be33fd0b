// Stand-in of the app's shop server: order calls.
package com.torritro.shop.server;

final class OrderRoutes {
    private OrderRoutes() {
    }

    /**
     * To add (orders.md section 2): GET /v1/order/find (also read by the statistics lists),
     * /v1/order/get, /v1/order/detail, /v1/order/query (by _status; by search_key; by JSON-array
     * filters _status/pickup_type/order_type/pay_type), /v1/order/logistics; POST /v1/order/cancel,
     * /v1/order/staff-confirm-receipt, /v1/order/deliver, /v1/order/merchant-deliver-self.
     */
    static void register(ShopServer s) {
    }
}
