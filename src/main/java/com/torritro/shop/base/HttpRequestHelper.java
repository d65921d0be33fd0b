/*
 * Sends HTTP requests through OkGo and passes the outcome to the RequestCallback held in a
 * RequestConfig. sendRequest stamps the config with a time-based tag, chooses POST, PUT or GET
 * from config.method, and hands the built request to executeRequest. executeRequest attaches the
 * tag and params and registers a StringCallback. Before the call, that callback adds the tag to
 * pendingRequests; afterwards it removes it, and it shows or dismisses a progress dialog when
 * showProgress is set. On success the body goes to the callback; on error the callback gets a
 * status code and a fixed failure text.
 */
package com.torritro.shop.base;

import android.content.Context;

import okhttp3.Response;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.torritro.shop.R;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class HttpRequestHelper extends BaseEntity {

    private OkGo okGo;
    /**
     * Tags of requests that have started but not yet finished: onBefore adds a tag and onAfter
     * removes it.
     */
    public List<String> pendingRequests = new ArrayList<>();

    private void executeRequest(final Context context, BaseRequest request,
                                final RequestConfig config,
                                final boolean showProgress, final String progressMsg) {
        request.tag(config.tag).params(config.params)
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);

                        // add request to pending request queue.
                        pendingRequests.add(config.tag);

                        if (showProgress)
                            DialogHelper.showProgressDialog(context, progressMsg);
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        // remove drops only one matching entry, so two requests tagged in the same
                        // millisecond both stay listed until each one finishes.
                        pendingRequests.remove(config.tag);
                        if (showProgress) {
                            DialogHelper.dismissProgressDialog();
                        }
                    }


                    @Override
                    public void onError(okhttp3.Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // With no response object, the error code passed on is 0. Otherwise
                        // response.code() is passed as the error code.
                        if (response == null) {
                            config.callback.onFailure(config.requestCode, 0, context.getString(R.string.request_fail_text));
                        } else {
                            config.callback.onFailure(config.requestCode, response.code(), context.getString(R.string.request_fail_text));
                        }
                    }

                    @Override
                    public void onSuccess(String body, okhttp3.Call call, Response response) {
                        config.callback.onSuccess(config.requestCode, body);
                    }
                });
    }

    public final String sendRequest(Context context, RequestConfig config,
                                    boolean showProgress, String progressMsg) {
        // Any tag already in the config is overwritten; the new tag is the current millisecond
        // count as text.
        config.tag = String.valueOf(System.currentTimeMillis());

        if (okGo == null) {
            okGo = OkGo.getInstance();
        }

        // Because equals is called on the literal, a null method throws nothing; null, lowercase
        // "post" or any other value falls through to GET.
        if ("POST".equals(config.method)) {
            executeRequest(context, OkGo.post(config.url), config,
                    showProgress, progressMsg);
        } else if ("PUT".equals(config.method)) {
            executeRequest(context, OkGo.put(config.url), config,
                    showProgress, progressMsg);
        } else {
            executeRequest(context, OkGo.get(config.url), config,
                    showProgress, progressMsg);
        }

        return config.tag;
    }


}
