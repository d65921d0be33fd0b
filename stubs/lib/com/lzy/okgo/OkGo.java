// Stand-in for OkGo 2.x (com.lzy.okgo.OkGo): the app's HTTP entry point, built on okhttp3.
// Only the members the app calls, plus redirect(), which points every request at the server
// named by the system property shop.server, and makes that server the JVM's HTTP proxy, so that
// the app's own HttpURLConnection uploads (UploadTask) reach it too.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lzy.okgo.request.BaseRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkGo {
    private static OkGo instance;
    private static Application context;

    private final Handler delivery = new Handler(Looper.getMainLooper());
    private final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private OkHttpClient client;

    public static void init(Application app) {
        context = app;
    }

    public static Application getContext() {
        return context;
    }

    public static synchronized OkGo getInstance() {
        if (instance == null) {
            instance = new OkGo();
        }
        return instance;
    }

    /**
     * Replaces scheme, host and port of url by the shop.server property when it is set, and sets
     * http.proxyHost and http.proxyPort to it.
     */
    public static String redirect(String url) {
        String server = System.getProperty("shop.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        HttpUrl proxy = HttpUrl.get(server);
        System.setProperty("http.proxyHost", proxy.host());
        System.setProperty("http.proxyPort", String.valueOf(proxy.port()));
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        int end = start + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(end);
    }

    public static BaseRequest get(String url) {
        return new BaseRequest("GET", url);
    }

    public static BaseRequest post(String url) {
        return new BaseRequest("POST", url);
    }

    public static BaseRequest put(String url) {
        return new BaseRequest("PUT", url);
    }

    public OkGo debug(final String tag) {
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response response = chain.proceed(request);
                Log.d(tag, request.method() + " " + request.url() + " -> " + response.code());
                return response;
            }
        });
        return changed();
    }

    public OkGo setConnectTimeout(long millis) {
        builder.connectTimeout(millis, TimeUnit.MILLISECONDS);
        return changed();
    }

    public OkGo setReadTimeOut(long millis) {
        builder.readTimeout(millis, TimeUnit.MILLISECONDS);
        return changed();
    }

    public OkGo setWriteTimeOut(long millis) {
        builder.writeTimeout(millis, TimeUnit.MILLISECONDS);
        return changed();
    }

    public OkGo setCookieStore(CookieJar cookieStore) {
        builder.cookieJar(cookieStore);
        return changed();
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = builder.build();
        }
        return client;
    }

    /** Runs the callback on the Android main thread. */
    public void deliver(Runnable runnable) {
        delivery.post(runnable);
    }

    private synchronized OkGo changed() {
        client = null;
        return this;
    }
}
