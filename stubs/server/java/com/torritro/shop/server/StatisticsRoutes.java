// Stand-in of the app's shop server: statistics calls.
package com.torritro.shop.server;

final class StatisticsRoutes {
    private StatisticsRoutes() {
    }

    /**
     * To add (statistics.md section 2): GET /v1/order/order-statistics-detailed,
     * /v1/order/staff-order-statistics-for-days (type 1 by day, 2 by month). Count what
     * ShopServer.isSale counts, as /v1/staff/home-data does.
     */
    static void register(ShopServer s) {
    }
}
