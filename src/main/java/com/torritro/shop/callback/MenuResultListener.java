/*
 * Callback taking an integer menu type and an untyped argument object.
 */
package com.torritro.shop.callback;

public interface MenuResultListener {

    void onMenuResult(int menuType, Object arg);
}
