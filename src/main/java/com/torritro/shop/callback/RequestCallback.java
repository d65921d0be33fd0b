package com.torritro.shop.callback;

/**
 * requestCode echoes RequestConfig.retryCount, and errorCode is 0 when no response arrived.
 */
public interface RequestCallback {

    void onSuccess(int requestCode, String requestData);

    void onFailure(int requestCode, int errorCode, String errorMsg);
}
