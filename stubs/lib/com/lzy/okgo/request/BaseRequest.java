// Stand-in for OkGo 2.x's request builder (com.lzy.okgo.request.BaseRequest): GET sends the
// params as the query, POST and PUT as a form-urlencoded body; the callback runs on the main thread.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class BaseRequest {
    private final String method;
    private final String url;
    private Object tag;
    private final HttpParams params = new HttpParams();

    public BaseRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public BaseRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public BaseRequest params(HttpParams params) {
        if (params != null) {
            for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
                this.params.urlParamsMap.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
        }
        return this;
    }

    public void execute(final StringCallback callback) {
        final OkGo okGo = OkGo.getInstance();
        callback.onBefore(this);
        Request request;
        try {
            request = buildRequest();
        } catch (RuntimeException e) {
            deliverError(okGo, callback, null, null, e);
            return;
        }
        okGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(okGo, callback, call, null, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                int code = response.code();
                if (code == 404 || code >= 500) {
                    response.close();
                    deliverError(okGo, callback, call, response, new IOException("HTTP " + code));
                    return;
                }
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    deliverError(okGo, callback, call, response, e);
                    return;
                } finally {
                    response.close();
                }
                okGo.deliver(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(body, call, response);
                        callback.onAfter(body, null);
                    }
                });
            }
        });
    }

    private Request buildRequest() {
        // Unlike OkGo, every URL first passes through OkGo.redirect, which can swap its scheme,
        // host and port for the shop.server system property and set the JVM's HTTP proxy to that
        // server; with the property unset, the URL is used as given.
        HttpUrl httpUrl = HttpUrl.get(OkGo.redirect(url));
        Request.Builder builder = new Request.Builder().tag(tag);
        if ("GET".equals(method)) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
                for (String value : e.getValue()) {
                    urlBuilder.addQueryParameter(e.getKey(), value);
                }
            }
            return builder.url(urlBuilder.build()).get().build();
        }
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
            for (String value : e.getValue()) {
                body.add(e.getKey(), value);
            }
        }
        return builder.url(httpUrl).method(method, body.build()).build();
    }

    private static void deliverError(OkGo okGo, final StringCallback callback, final Call call,
                                     final Response response, final Exception e) {
        okGo.deliver(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, response, e);
                callback.onAfter(null, e);
            }
        });
    }
}
