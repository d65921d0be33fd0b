/*
 * Parses user and shop account data from JSON and, as a side effect, saves the full JSON text to
 * AppConfig.prefs under sp_key_last_userinfo_json. Integer status keys become booleans that are
 * true only for the value 1.
 */
package com.torritro.shop.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.torritro.shop.util.AppConfig;

/**
 * user information
 */

public final class UserInfo {

    public String userId;
    public String loginName; // user_name
    public String shopId;
    public String shopSubId;
    public String realName;
    public String headImgUrl;
    public String mobile;
    public String shopName;
    public String shopSubName;
    public String businessHours;
    public boolean selfPickupEnabled;
    public boolean shippingEnabled;
    public boolean subShopOpen;
    public boolean isDefault;
    public boolean cancelable;
    public boolean singleSetting;

    /**
     * Replaces a null or empty headImgUrl with an empty string and stores it, so after the first
     * call the field is never null.
     */
    public String getHeadImgUrl() {
        if (TextUtils.isEmpty(headImgUrl))
            headImgUrl = "";

        return headImgUrl;
    }

    public static UserInfo fromJson(JSONObject jsonObject) {
        // The JSON is saved before any field is read, and each call overwrites the copy saved by
        // the previous call.
        String userInfoJson = jsonObject.toJSONString();
        // The return value is ignored; the call comes first and AppConfig.prefs is then read
        // directly.
        AppConfig.getInstance();
        AppConfig.prefs.putString("sp_key_last_userinfo_json", userInfoJson);

        UserInfo userInfo = new UserInfo();
        userInfo.userId = jsonObject.getString("id");
        userInfo.loginName = jsonObject.getString("user_name");
        userInfo.realName = jsonObject.getString("real_name");
        userInfo.headImgUrl = jsonObject.getString("head_img_url");
        userInfo.mobile = jsonObject.getString("mobile");
        userInfo.shopId = jsonObject.getString("shop_id");
        userInfo.shopSubId = jsonObject.getString("shop_sub_id");
        userInfo.shopName = jsonObject.getString("shop_name");
        userInfo.shopSubName = jsonObject.getString("shop_sub_name");
        userInfo.businessHours = jsonObject.getString("businesshour");
        // getIntValue returns 0 for an absent key, so a missing flag reads false; any value other
        // than 1, such as 2, is also false.
        userInfo.selfPickupEnabled = jsonObject.getIntValue("self_pickup_status") == 1;
        userInfo.shippingEnabled = jsonObject.getIntValue("shipping_status") == 1;
        userInfo.subShopOpen = jsonObject.getIntValue("is_open_sub") == 1;
        userInfo.isDefault = jsonObject.getIntValue("is_default") == 1;
        userInfo.cancelable = jsonObject.getIntValue("is_cancel") == 1;
        userInfo.singleSetting = jsonObject.getIntValue("is_single_setting") == 1;

        return userInfo;
    }

    @Override
    public String toString() {

        // Returns fixed text rather than any field values.
        return "nothing here";
    }
}
