// Stand-in of the app's shop server: after-sale calls.
package com.torritro.shop.server;

final class AfterSaleRoutes {
    private AfterSaleRoutes() {
    }

    /**
     * To add (aftersale.md section 2): GET /v1/after-sale/after-sale-list; POST
     * /v1/after-sale/refund-pass, /v1/after-sale/after-sale-confirm,
     * /v1/after-sale/sale-return-confirm-pass, /v1/after-sale/sale-return-confirm-refuse,
     * /v1/shop/add-address, /v1/shop/delete-address; and the calls the missing screens need (names
     * proposed there): /v1/shop/address-list, /v1/after-sale/sale-return-pass,
     * /v1/after-sale/refund-refuse, /v1/after-sale/sale-return-refuse.
     */
    static void register(ShopServer s) {
    }
}
