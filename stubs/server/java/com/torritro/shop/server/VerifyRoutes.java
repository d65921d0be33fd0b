// Stand-in of the app's shop server: verification and cash desk calls.
package com.torritro.shop.server;

final class VerifyRoutes {
    private VerifyRoutes() {
    }

    /**
     * To add (verify_util.md section 2): GET /v1/cancel-record/check-code,
     * /v1/cancel-record/check-card-code, /v1/cancel-record/query; POST
     * /v1/cancel-record/cancel-card-do, /v1/payment/scan-pay; GET /v1/payment/sync-status (also
     * read by the cashier order detail, orders.md B4: data.order is the order).
     */
    static void register(ShopServer s) {
    }
}
