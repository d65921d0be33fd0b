/*
 * Per-request settings for HttpRequestHelper; sendRequest overwrites tag, so any tag set
 * beforehand is lost.
 */
package com.torritro.shop.entity;

import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.callback.RequestCallback;

public final class RequestConfig {
    public String url;
    public RequestCallback callback;
    public HttpParams params;
    public int requestCode;
    public String tag;
    public String method;
}
