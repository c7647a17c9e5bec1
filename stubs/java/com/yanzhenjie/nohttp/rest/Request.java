// Stand-in for NoHttp's com.yanzhenjie.nohttp.rest.Request (not served by Maven Central): URL, method,
// JSON or form body, cache key and mode, cancel sign. execute() runs it over OkHttp 3 and the cache store.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.cache.DiskCacheStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public abstract class Request<T> {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String mUrl;
    private final RequestMethod mMethod;
    private final List<String[]> mParams = new ArrayList<>();
    private String mJsonBody;
    private String mCacheKey;
    private CacheMode mCacheMode = CacheMode.ONLY_REQUEST_NETWORK;
    private Object mCancelSign;

    protected Request(String url, RequestMethod method) {
        mUrl = url;
        mMethod = method;
    }

    /** The result of the response body. */
    protected abstract T parse(byte[] body, String contentType);

    public void setDefineRequestBodyForJson(String json) {
        mJsonBody = json;
    }

    /** A form field of a POST, a query parameter of a GET. */
    public void add(String key, String value) {
        mParams.add(new String[]{key, value});
    }

    public void setCacheKey(String key) {
        mCacheKey = key;
    }

    public void setCacheMode(CacheMode mode) {
        mCacheMode = mode;
    }

    public void setCancelSign(Object sign) {
        mCancelSign = sign;
    }

    Object getCancelSign() {
        return mCancelSign;
    }

    /** Runs the request on this thread as its cache mode says; the OkHttp call is put in running when given. */
    public Response<T> execute(AtomicReference<Call> running) {
        InitializationConfig config = NoHttp.getInitializeConfig();
        DiskCacheStore cache = config.getCacheStore();
        String key = mCacheKey != null ? mCacheKey : mUrl;
        if (mCacheMode == CacheMode.ONLY_READ_CACHE)
            return fromCache(cache, key, new Headers(0), new IOException("No cache for " + key));
        if (mCacheMode == CacheMode.NONE_CACHE_REQUEST_NETWORK) {
            Response<T> cached = fromCache(cache, key, new Headers(0), null);
            if (cached.isSucceed())
                return cached;
        }

        Headers headers = new Headers(0);
        Exception error;
        try {
            Call call = config.getClient().newCall(buildHttpRequest());
            if (running != null)
                running.set(call);
            try (okhttp3.Response answer = call.execute()) {
                byte[] body = answer.body().bytes();
                headers = new Headers(answer.code());
                if (answer.isSuccessful()) {
                    String type = answer.header("Content-Type");
                    T result = parse(body, type);
                    if (cache != null && mCacheMode != CacheMode.ONLY_REQUEST_NETWORK)
                        cache.replace(key, new DiskCacheStore.Entry(answer.code(), type, body));
                    return new Response<>(true, result, headers, false, null);
                }
                error = new IOException("Server answered " + answer.code() + " for " + mUrl);
            }
        } catch (Exception e) {
            error = e;
        }
        // Under DEFAULT this stub falls back to the stored entry after any network error or
        // non-2xx answer, and never sends conditional cache headers, unlike NoHttp, whose DEFAULT
        // mode follows standard HTTP caching rules.
        if (mCacheMode == CacheMode.DEFAULT)
            return fromCache(cache, key, headers, error);
        return new Response<>(false, null, headers, false, error);
    }

    private Response<T> fromCache(DiskCacheStore cache, String key, Headers failedHeaders, Exception error) {
        DiskCacheStore.Entry entry = cache == null ? null : cache.get(key);
        if (entry != null) {
            try {
                return new Response<>(true, parse(entry.data, entry.contentType), new Headers(entry.responseCode), true, null);
            } catch (RuntimeException e) {
                error = e;
            }
        }
        return new Response<>(false, null, failedHeaders, false, error);
    }

    private okhttp3.Request buildHttpRequest() throws IOException {
        HttpUrl url = HttpUrl.parse(mUrl);
        if (url == null)
            throw new IOException("Bad URL: " + mUrl);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        if (mMethod == RequestMethod.GET) {
            HttpUrl.Builder urlBuilder = url.newBuilder();
            for (String[] param : mParams)
                urlBuilder.addQueryParameter(param[0], param[1]);
            return builder.url(urlBuilder.build()).get().build();
        }
        RequestBody body;
        if (mJsonBody != null) {
            body = RequestBody.create(JSON, mJsonBody);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] param : mParams)
                form.add(param[0], param[1] == null ? "" : param[1]);
            body = form.build();
        }
        return builder.url(url).post(body).build();
    }
}
