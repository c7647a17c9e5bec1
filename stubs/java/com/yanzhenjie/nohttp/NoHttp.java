// Stand-in for NoHttp (com.yanzhenjie.nohttp.NoHttp, not served by Maven Central): the entry points the
// promo, more-games and gift-code code call. The HTTP itself is done by OkHttp 3.
package com.yanzhenjie.nohttp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;

public final class NoHttp {
    private static InitializationConfig sConfig;

    private NoHttp() {}

    public static void initialize(InitializationConfig config) {
        sConfig = config;
    }

    /** The config given to {@link #initialize}; before that, one with default timeouts and no cache store. */
    public static InitializationConfig getInitializeConfig() {
        // Before initialize, this stub builds a default config, whereas NoHttp throws
        // ExceptionInInitializerError and asks for initialize to be called first.
        if (sConfig == null)
            sConfig = InitializationConfig.newBuilder(null).build();
        return sConfig;
    }

    public static Request<String> createStringRequest(String url) {
        return createStringRequest(url, RequestMethod.GET);
    }

    /** The body as a String, in the Content-Type's charset, else UTF-8. */
    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<String>(url, method) {
            @Override
            protected String parse(byte[] body, String contentType) {
                MediaType type = contentType == null ? null : MediaType.parse(contentType);
                Charset charset = type == null ? null : type.charset();
                return new String(body, charset == null ? StandardCharsets.UTF_8 : charset);
            }
        };
    }

    public static Request<Bitmap> createImageRequest(String url) {
        return createImageRequest(url, RequestMethod.GET);
    }

    /** The body decoded by BitmapFactory (null when it is no image). */
    public static Request<Bitmap> createImageRequest(String url, RequestMethod method) {
        return new Request<Bitmap>(url, method) {
            @Override
            protected Bitmap parse(byte[] body, String contentType) {
                return BitmapFactory.decodeByteArray(body, 0, body.length);
            }
        };
    }

    /** isRange: resume from the part file; isDeleteOld: download again over a complete file. */
    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String filename,
                                                        boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, fileFolder, filename, isRange, isDeleteOld);
    }

    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }

    public static DownloadQueue newDownloadQueue(int threadPoolSize) {
        return new DownloadQueue(threadPoolSize);
    }

    /** Runs the request on the calling thread. */
    public static <T> Response<T> startRequestSync(Request<T> request) {
        return request.execute(null);
    }
}
