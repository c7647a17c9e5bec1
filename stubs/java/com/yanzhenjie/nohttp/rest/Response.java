// Stand-in for NoHttp's com.yanzhenjie.nohttp.rest.Response (not served by Maven Central).
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

public class Response<T> {
    private final boolean mSucceed;
    private final T mResult;
    private final Headers mHeaders;
    private final boolean mFromCache;
    private final Exception mException;

    Response(boolean succeed, T result, Headers headers, boolean fromCache, Exception exception) {
        mSucceed = succeed;
        mResult = result;
        mHeaders = headers;
        mFromCache = fromCache;
        mException = exception;
    }

    public T get() {
        return mResult;
    }

    public boolean isSucceed() {
        return mSucceed;
    }

    public boolean isFromCache() {
        return mFromCache;
    }

    /** Never null: response code 0 when no answer came. */
    public Headers getHeaders() {
        return mHeaders;
    }

    /** Why it failed, null when it succeeded. */
    public Exception getException() {
        return mException;
    }

    @Override
    public String toString() {
        return "Response{succeed=" + mSucceed + ", code=" + mHeaders.getResponseCode() + ", fromCache=" + mFromCache
                + (mException != null ? ", exception=" + mException : "") + "}";
    }
}
