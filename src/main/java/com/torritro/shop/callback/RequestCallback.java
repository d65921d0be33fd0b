/*
 * Receives HttpRequestHelper results, each tagged with the caller's requestCode.
 */
package com.torritro.shop.callback;

public interface RequestCallback {

    void onSuccess(int requestCode, String responseBody);

    void onFailure(int requestCode, int errorCode, String errorMsg);
}
