// Stand-in for NoHttp's com.yanzhenjie.nohttp.Headers (not served by Maven Central): the response code
// (0 when no answer came).
package com.yanzhenjie.nohttp;

public class Headers {
    private final int mResponseCode;

    public Headers(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
