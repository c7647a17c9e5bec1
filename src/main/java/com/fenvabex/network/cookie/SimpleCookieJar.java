/*
 * Keeps cookies in one in-memory list for OkHttp. saveFromResponse replaces any stored cookie with
 * the same name, domain and path. loadForRequest prunes expired cookies while collecting those
 * that match the request URL. Both methods lock the jar, so the list is never read and changed at
 * the same time. Nothing is persisted, so the cookies go away with the instance.
 */
package com.fenvabex.network.cookie;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 内存中的Cookie管理器，保存服务器返回的Cookie并在之后匹配的请求中带上
 */
public class SimpleCookieJar implements CookieJar {
    private final List<Cookie> allCookies = new ArrayList<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            // 同名同域同路径的Cookie以新的为准
            Iterator<Cookie> iterator = allCookies.iterator();
            while (iterator.hasNext()) {
                Cookie old = iterator.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    iterator.remove();
                }
            }
            allCookies.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        Iterator<Cookie> iterator = allCookies.iterator();
        while (iterator.hasNext()) {
            Cookie cookie = iterator.next();
            // An expired cookie is dropped here even when it would not match this URL.
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                iterator.remove();
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }
}
