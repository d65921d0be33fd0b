/*
 * Single shared client for the shop's HTTP endpoints. Each method packs its arguments into
 * HttpParams and fills a RequestConfig with the URL (with the access token appended), the HTTP
 * method, the callback and a request code. It then hands the config to the inherited sendRequest,
 * together with a progress flag and the please-wait text. Replies arrive on the caller's
 * RequestCallback, where the request code tells calls apart: some methods take the code from the
 * caller, and others fix it as the hashCode of the endpoint's string so the receiver can recompute
 * it.
 */
package com.torritro.shop.net;

import android.content.Context;

import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.WkdApplication;
import com.torritro.shop.base.HttpRequestHelper;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.RequestConfig;

public final class ShopApi extends HttpRequestHelper {
    /**
     * Created by getInstance on first use and reused afterwards.
     */
    public static ShopApi instance;

    public static ShopApi getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new ShopApi();
            return instance;
        }
    }

    /**
     * Example: a URL without a query becomes URL?access_token=<id>, and one that already has
     * parameters gets &access_token=<id>; the value appended is the shop id from the application.
     */
    public static String appendAccessToken(String url) {
        if (url.contains("?")) {
            url += "&access_token=" + WkdApplication.getInstance().getShopId();
        } else {
            url += "?access_token=" + WkdApplication.getInstance().getShopId();
        }
        return url;
    }

    public final String findOrders(Context context, String orderStatus, String afterSalesStatus, String
            createStart, String createEnd, String page, String count, int requestCode, boolean showProgress,
            RequestCallback callback) {
        HttpParams httpParams = new HttpParams();
        // An empty orderStatus filters by after-sales status alone; otherwise order status is
        // sent, plus the after-sales flag only when afterSalesStatus is "1".
        if ("".equals(orderStatus)) {
            httpParams.put("after_sales_status", afterSalesStatus);
        } else {
            httpParams.put("order_status", orderStatus);
            if ("1".equals(afterSalesStatus)) {
                httpParams.put("after_sales_happend", afterSalesStatus);
            }
        }
        httpParams.put("createStart", createStart);
        httpParams.put("createEnd", createEnd);
        httpParams.put("page", page);
        httpParams.put("count", count);
        RequestConfig sendConfig = new RequestConfig();
        sendConfig.params = httpParams;
        sendConfig.requestCode = requestCode;
        sendConfig.url = appendAccessToken("https://api.shop.example/v1/order/find");
        sendConfig.callback = callback;
        sendConfig.method = "GET";
        // Returns the String that sendRequest gives back, unchanged.
        return sendRequest(context, sendConfig, showProgress, context.getResources().getString(R.string
                .please_wai));
    }

    /**
     * 版本更新检查
     */
    public final String checkVersion(Context context, String appversionCode, boolean showProgress,
                                     RequestCallback callback) {
        HttpParams httpParams = new HttpParams();
        // The server gets the platform as a fixed os=android along with the caller's version code.
        httpParams.put("os", "android");
        httpParams.put("code", appversionCode);
        RequestConfig sendConfig = new RequestConfig();
        sendConfig.params = httpParams;
        // A fixed request code, the hashCode of the endpoint string, so callers need not supply
        // one.
        sendConfig.requestCode = "http://api.shop.example/v1/bulletin/check-version".hashCode();
        sendConfig.url = appendAccessToken("https://api.shop.example/v1/bulletin/check-version");
        sendConfig.callback = callback;
        sendConfig.method = "GET";
        return sendRequest(context, sendConfig, showProgress, context.getResources().getString(R
                .string.please_wai));
    }

    public final String getOrderDetail(Context context, String orderId, int requestCode, RequestCallback callback) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("id", orderId);
        RequestConfig sendConfig = new RequestConfig();
        sendConfig.params = httpParams;
        sendConfig.url = appendAccessToken("https://api.shop.example/v1/order/detail");
        sendConfig.method = "GET";
        sendConfig.callback = callback;
        sendConfig.requestCode = requestCode;
        // Order detail always passes true for progress, unlike the list and statistics calls,
        // which let the caller choose.
        return sendRequest(context, sendConfig, true, context.getResources().getString(R.string.please_wai));
    }

    public final String refuseSaleReturn(Context context, String orderId, String refuseReason, int requestCode,
                                         RequestCallback callback) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("id", orderId);
        httpParams.put("reply", refuseReason);
        RequestConfig sendConfig = new RequestConfig();
        sendConfig.params = httpParams;
        sendConfig.requestCode = requestCode;
        sendConfig.url = appendAccessToken("https://api.shop.example/v1/after-sale/sale-return-confirm-refuse");
        sendConfig.callback = callback;
        sendConfig.method = "POST";
        return sendRequest(context, sendConfig, true, context.getResources().getString(R.string.please_wai));
    }

    public final void setDelivery(Context context, String deliveryType, String onoff, RequestCallback callback) {
        HttpParams httpParams = new HttpParams();
        // deliveryType is the parameter name itself and onoff its value, so one call changes a
        // single delivery option.
        httpParams.put(deliveryType, onoff);
        RequestConfig sendConfig = new RequestConfig();
        sendConfig.params = httpParams;
        sendConfig.requestCode = "http://api.shop.example/v1/shop/set-delivery".hashCode();
        sendConfig.url = appendAccessToken("https://api.shop.example/v1/shop/set-delivery");
        sendConfig.callback = callback;
        sendConfig.method = "PUT";
        // The String result of sendRequest is dropped; the outcome arrives only through the
        // callback.
        sendRequest(context, sendConfig, true, context.getResources().getString(R.string.please_wai));
    }

    public final String getOrderStatistics(Context context, String chartType, String chartStartDate,
                                           String chartEndDate, int requestCode, boolean showProgress, RequestCallback callback) {
        HttpParams httpParams = new HttpParams();
        // Statistics share the createStart and createEnd date parameters with findOrders, with the
        // chart type sent under type.
        httpParams.put("type", chartType);
        httpParams.put("createStart", chartStartDate);
        httpParams.put("createEnd", chartEndDate);
        RequestConfig sendConfig = new RequestConfig();
        sendConfig.params = httpParams;
        sendConfig.requestCode = requestCode;
        sendConfig.url = appendAccessToken("https://api.shop.example/v1/order/staff-order-statistics-for-days");
        sendConfig.callback = callback;
        sendConfig.method = "GET";
        return sendRequest(context, sendConfig, showProgress, context.getResources().getString(R.string
                .please_wai));
    }

    public final String getStaff(Context context, RequestCallback callback) {
        HttpParams httpParams = new HttpParams();
        RequestConfig sendConfig = new RequestConfig();
        sendConfig.params = httpParams;
        sendConfig.requestCode = "http://api.shop.example/v1/staff/get".hashCode();
        sendConfig.url = appendAccessToken("https://api.shop.example/v1/staff/get");
        sendConfig.callback = callback;
        sendConfig.method = "GET";
        // Sent with progress off and no message text.
        return sendRequest(context, sendConfig, false, null);
    }

    /**
     * 确认同意退款
     */
    public final String confirmSaleReturnPass(Context context, String orderId, int requestCode, RequestCallback
            callback) {
        HttpParams httpParams = new HttpParams();
        // Approving a return needs only the order id, posted the same way as the refusal.
        httpParams.put("id", orderId);
        RequestConfig sendConfig = new RequestConfig();
        sendConfig.params = httpParams;
        sendConfig.requestCode = requestCode;
        sendConfig.url = appendAccessToken("https://api.shop.example/v1/after-sale/sale-return-confirm-pass");
        sendConfig.callback = callback;
        sendConfig.method = "POST";
        return sendRequest(context, sendConfig, true, context.getResources().getString(R.string
                .please_wai));
    }

    public final String updateStaff(Context context, String param, String values, RequestCallback callback) {
        HttpParams httpParams = new HttpParams();
        // As in setDelivery, the caller chooses which staff field to change by naming the
        // parameter.
        httpParams.put(param, values);
        RequestConfig sendConfig = new RequestConfig();
        sendConfig.params = httpParams;
        sendConfig.requestCode = "http://api.shop.example/v1/staff/update".hashCode();
        sendConfig.url = appendAccessToken("https://api.shop.example/v1/staff/update");
        sendConfig.callback = callback;
        sendConfig.method = "PUT";
        return sendRequest(context, sendConfig, true, context.getResources().getString(R.string.please_wai));
    }

    public final void queryVerificationCode(Context context, String code, RequestCallback callback) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("code", code);
        RequestConfig sendConfig = new RequestConfig();
        sendConfig.params = httpParams;
        // VerificationManualActivity.onSuccess recomputes this same hash to recognise the reply,
        // so the two strings must stay identical.
        sendConfig.requestCode = "http://api.shop.example/v1/cancel-record/check-code".hashCode();
        sendConfig.url = appendAccessToken("https://api.shop.example/v1/cancel-record/check-code");
        sendConfig.callback = callback;
        sendConfig.method = "GET";
        sendRequest(context, sendConfig, true, context.getResources().getString(R.string.please_wai));
    }
}
