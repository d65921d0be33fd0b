package com.torritro.shop;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.UserInfo;

/**
 * Handles the user-info request. Any failure or a nonzero errcode sends the user back to the login
 * page.
 */
public final class WkdApplication$2 implements RequestCallback {
    final WkdApplication application;

    public WkdApplication$2(WkdApplication application) {
        this.application = application;
    }

    public final void onFailure(int requestCode, int errorCode, String errorMsg) {
        application.redirectToLogin();
    }

    public final void onSuccess(int responseCode, String json) {
        JSONObject jResult = JSON.parseObject(json);
        if (jResult.getIntValue("errcode") == 0) {
            UserInfo shop = UserInfo.fromJson(jResult.getJSONObject("data"));
            // updatePush also stores the shop in memory, so later getShopInfo calls return it. The
            // broadcast lets screens refresh the shop name.
            WkdApplication.getInstance().updatePush(shop);
            Intent intent = new Intent("com.torritro.shop.refresh_shop_name");
            LocalBroadcastManager.getInstance(application.getApplicationContext()).sendBroadcast(intent);
            return;
        }
        application.redirectToLogin();
    }
}
