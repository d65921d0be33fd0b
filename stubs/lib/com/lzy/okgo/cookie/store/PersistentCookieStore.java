// Stand-in for OkGo 2.x's cookie store (com.lzy.okgo.cookie.store.PersistentCookieStore): keeps
// cookies per host and, once OkGo.init has run, saves them in SharedPreferences.
package com.lzy.okgo.cookie.store;

import android.content.SharedPreferences;

import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class PersistentCookieStore implements CookieJar {
    private final Map<String, Map<String, Cookie>> cookies = new HashMap<>();
    private final SharedPreferences prefs;

    public PersistentCookieStore() {
        prefs = OkGo.getContext() == null ? null
                : OkGo.getContext().getSharedPreferences("okgo_cookie", 0);
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        Map<String, Cookie> hostCookies = load(url);
        for (Cookie cookie : list) {
            // Cookies are kept by name alone within a host, so cookies of one name from different
            // domains or paths under that host replace each other; OkGo's store keys them by name
            // and domain.
            hostCookies.put(cookie.name(), cookie);
        }
        if (prefs != null) {
            StringBuilder sb = new StringBuilder();
            for (Cookie cookie : hostCookies.values()) {
                sb.append(cookie).append('\n');
            }
            prefs.edit().putString(url.host(), sb.toString()).apply();
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : load(url).values()) {
            // Expired cookies are only skipped here and stay in memory and in the saved text;
            // OkGo's store removes an expired cookie when it finds one.
            if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    private Map<String, Cookie> load(HttpUrl url) {
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null) {
            hostCookies = new HashMap<>();
            cookies.put(url.host(), hostCookies);
            String saved = prefs == null ? null : prefs.getString(url.host(), null);
            if (saved != null) {
                for (String line : saved.split("\n")) {
                    Cookie cookie = Cookie.parse(url, line);
                    if (cookie != null) {
                        hostCookies.put(cookie.name(), cookie);
                    }
                }
            }
        }
        return hostCookies;
    }
}
