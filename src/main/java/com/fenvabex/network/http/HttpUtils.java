/*
 * Global HTTP entry point: a lazily created singleton holding the shared OkHttpClient and
 * Retrofit, built from a ClientBuilder, together with a retry count and a debug flag. get and post
 * resolve an HttpRequest, falling back to a default one when it is null, call its ApiService, and
 * hand the resulting Observable to execute. In execute, the body is parsed on the io scheduler
 * through ResultFunction, connection errors and timeouts are retried through RetryFunction, and
 * results are delivered to a CallbackObserver on the main thread. Upload progress is posted to the
 * main thread through a static Handler. A tag-keyed map of disposables backs cancelRequestByTag;
 * this class only reads and removes its entries.
 */
package com.fenvabex.network.http;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.fenvabex.network.callback.BitmapCallback;
import com.fenvabex.network.callback.Callback;
import com.fenvabex.network.callback.CallbackObserver;
import com.fenvabex.network.cookie.SimpleCookieJar;
import com.fenvabex.network.function.ExceptionFunction;
import com.fenvabex.network.function.ResultFunction;
import com.fenvabex.network.function.RetryFunction;
import com.fenvabex.network.interceptor.HeadersInterceptor;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/******************************************************************************
 * 网络请求框架核心管理类，单例模式                                              *
 * 初始化HttpUtils后通过{@link HttpUtils#getInstance()}获取该单例实例并进行请求    *
 ******************************************************************************/
public final class HttpUtils {
    /**
     * Volatile so the double-checked locking in initClient never hands another thread a partly
     * constructed instance.
     */
    private static volatile HttpUtils instance;
    /**
     * Bound to the main looper when the class loads; upload progress callbacks are posted through
     * it.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Each tag maps to the disposables of the requests started under it; the map is handed out
     * live by getDisposablesMap.
     */
    private Map<Object, List<Disposable>> disposables;           // 单个请求的容器（用于取消）
    private OkHttpClient mOkHttpClient;
    private Retrofit mRetrofit;
    private boolean isDebug;                                     // 是否开启Log
    /**
     * Passed to RxJava's retry in execute; the default of 0 means a failed request is not
     * resubscribed.
     */
    private int retryCount;                                      // 重连次数

    /**
     * HttpUtils配置类，设置OkHttpClient和Retrofit以及请求Header参数
     */
    public static class ClientBuilder{
        /**
         * Used only while no baseUrl call replaces it; Retrofit requires the trailing slash.
         */
        private static final String URL_DEFAULT_LB = "http://api.example/";

        private OkHttpClient.Builder okBuilder;
        private Retrofit.Builder retrofitBuilder;
        private Map<String, String> commonHeaders;

        private int retryCount;
        private boolean isDebug;

        public ClientBuilder(){
            // These defaults are a SimpleCookieJar, 5000 ms timeouts, a Jackson converter and the
            // RxJava2 call adapter; the setters below change or add to them.
            okBuilder = new OkHttpClient.Builder();
            retrofitBuilder = new Retrofit.Builder();
            commonHeaders = new HashMap<>();

            // 标准OkHttp配置，传给Retrofit
            okBuilder.cookieJar(new SimpleCookieJar())
                    .connectTimeout(5000, TimeUnit.MILLISECONDS)
                    .readTimeout(5000, TimeUnit.MILLISECONDS)
                    .writeTimeout(5000, TimeUnit.MILLISECONDS);

            // 标准测试Retrofit配置
            retrofitBuilder.addConverterFactory(JacksonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .baseUrl(URL_DEFAULT_LB);
        }

        /**
         * Returns itself; the client and Retrofit are actually built only when this builder
         * reaches initClient.
         */
        public HttpUtils.ClientBuilder build(){
            return this;
        }

        //================================================================================
        // HTTP配置
        //================================================================================

        public ClientBuilder retry(int count){
            // The count applies to every request made through the singleton, but only to errors
            // RetryFunction accepts.
            this.retryCount = count;
            return this;
        }

        public ClientBuilder isDebug(boolean isDebug){
            this.isDebug = isDebug;
            return this;
        }

        public ClientBuilder header(@NonNull String name, @NonNull String value){
            // Backed by a HashMap, so setting the same name twice keeps only the last value.
            commonHeaders.put(name, value);
            return this;
        }

        //================================================================================
        // OkHttp配置
        //================================================================================

        /**
         * 设置连接超时时间
         */
        public ClientBuilder connectTimeOut(long mills){
            okBuilder.connectTimeout(mills, TimeUnit.MILLISECONDS);
            return this;
        }

        /**
         * 设置读取超时时间
         */
        public ClientBuilder readTimeOut(long mills){
            okBuilder.readTimeout(mills, TimeUnit.MILLISECONDS);
            return this;
        }

        /**
         * 设置写入超时时间
         */
        public ClientBuilder writeTimeOut(long mills){
            okBuilder.writeTimeout(mills, TimeUnit.MILLISECONDS);
            return this;
        }

        /**
         * 设置Cookie管理器 | 默认SimpleCookieJar
         */
        public ClientBuilder cookieJar(@NonNull CookieJar cookieJar) {
            okBuilder.cookieJar(cookieJar);
            return this;
        }

        /**
         * 设置ssl
         */
        public ClientBuilder sslSocketFactory(@NonNull SSLSocketFactory sslSocketFactory,
                                              @NonNull X509TrustManager trustManager) {
            okBuilder.sslSocketFactory(sslSocketFactory, trustManager);
            return this;
        }

        /**
         * 设置Hostname Verifier
         */
        public ClientBuilder hostnameVerifier(@NonNull HostnameVerifier hostnameVerifier) {
            okBuilder.hostnameVerifier(hostnameVerifier);
            return this;
        }

        /**
         * 添加拦截器
         */
        public ClientBuilder addInterceptor(@NonNull Interceptor interceptor) {
            okBuilder.addInterceptor(interceptor);
            return this;
        }

        /**
         * 添加network拦截器
         */
        public ClientBuilder addNetworkInterceptor(@NonNull Interceptor interceptor){
            okBuilder.addNetworkInterceptor(interceptor);
            return this;
        }

        /**
         * 指定client，那么使用自定义client生成的builder以及builder设置无效
         */
        public ClientBuilder client(@NonNull OkHttpClient okHttpClient){
            // Discards the builder made in the constructor, including the default cookie jar and
            // timeouts, along with any OkHttp setter called before this one.
            okBuilder = okHttpClient.newBuilder();
            return this;
        }

        //================================================================================
        // Retrofit
        //================================================================================

        /**
         * 设置baseUrl，必须以"/"结尾，否则报错
         */
        public ClientBuilder baseUrl(@NonNull String baseUrl){
            // Replaces the default URL instead of adding a second one.
            retrofitBuilder.baseUrl(baseUrl);
            return this;
        }

        public ClientBuilder addConverterFactory(@NonNull Converter.Factory factory){
            // The factory is added after the default Jackson converter instead of replacing it.
            retrofitBuilder.addConverterFactory(factory);
            return this;
        }

        public ClientBuilder addCallAdapterFactory(@NonNull CallAdapter.Factory factory){
            retrofitBuilder.addCallAdapterFactory(factory);
            return this;
        }
    }

    /************************************************************
     *******                配置完成后，进行初始化                ********
     ************************************************************/

    public static HttpUtils initClient(ClientBuilder clientBuilder){
        // Only the first call's builder is ever used; later calls, even with a different builder,
        // silently return the existing instance.
        if (instance == null){
            synchronized (HttpUtils.class){
                if (instance == null){
                    instance = new HttpUtils(clientBuilder);
                }
            }
        }
        return instance;
    }

    /**
     * 获取单例，未调用{@link #initClient(HttpUtils.ClientBuilder)}时使用默认配置初始化
     */
    public static HttpUtils getInstance(){
        // If this runs before initClient, the singleton is created with default settings and any
        // later initClient configuration is ignored.
        return initClient(null);
    }

    /**
     * 完成OkHttpClient和Retrofit初始化
     */
    private HttpUtils(HttpUtils.ClientBuilder builder){
        // 使用默认设置
        if (builder == null){
            // A null builder comes from getInstance; the defaults are those of a fresh
            // ClientBuilder.
            builder = new HttpUtils.ClientBuilder();
        }

        // 开启响应日志
        if (builder.isDebug){
            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            // The logger is appended, so it runs after any interceptors the builder already added.
            builder.okBuilder.addInterceptor(logInterceptor);
        }

        if (!builder.commonHeaders.isEmpty()){
            // Inserting at index 0 makes the common headers run before every other application
            // interceptor, so the logger and user interceptors see them on the request.
            builder.okBuilder.interceptors()
                    .add(0, new HeadersInterceptor(builder.commonHeaders));
        }

        // 创建OkHttpClient和Retrofit
        mOkHttpClient = builder.okBuilder.build();
        // Retrofit is tied to this exact client, so HttpRequest copies of either instance inherit
        // the same configuration.
        mRetrofit = builder.retrofitBuilder.client(mOkHttpClient).build();

        // 初始化容器
        disposables = new HashMap<>();
        // 存储Debug
        isDebug = builder.isDebug;
        // Copied from the builder so execute can read it without keeping the builder alive.
        retryCount = builder.retryCount;
    }

    public Retrofit getRetrofit() {
        return mRetrofit;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public boolean isDebug() {
        return isDebug;
    }

    /**
     * Returns the field itself, so changes made by callers are visible to cancelRequestByTag.
     */
    public Map<Object, List<Disposable>> getDisposablesMap() {
        return disposables;
    }

    public Handler getHandler() {
        return HANDLER;
    }

    //================================================================================
    // 使用提供的Retrofit创建ApiService
    //================================================================================

    /**
     * 通过提供的类创建ApiService，使用默认的Retrofit.
     */
    public<C> C createService(Class<C> clazz){
        // Always uses the global Retrofit and ignores any per-request overrides.
        return mRetrofit.create(clazz);
    }

    /**
     * 通过提供的类创建ApiService，使用提供的Retrofit
     */
    public<C> C createService(Class<C> clazz, HttpRequest httpRequest) {
        // The service follows that request's base URL, client and converters.
        return httpRequest.getRetrofit().create(clazz);
    }

    //================================================================================
    // 网络请求
    //================================================================================

    /**
     * GET方法
     */
    public <T> Disposable get(@NonNull Object tag,
                              @NonNull String url,
                              @Nullable HttpRequest httpRequest,
                              @NonNull Callback<T> callback){
        // 如果没有指定请求体，使用默认的
        if (httpRequest == null){
            // Built from an empty ClientBuilder, so the request runs with no per-request overrides
            // set.
            httpRequest = new HttpRequest.ClientBuilder().build();
        }

        // 处理URL参数
        Map<String, String> urlParams = httpRequest.getRequestParams().getUrlParams();
        // 执行请求方法
        Observable<ResponseBody> observable = httpRequest.getApiService().get(url, urlParams);
        // The returned disposable lets the caller cancel this single request with cancelRequest.
        return execute(tag, observable, callback);
    }

    /**
     * POST方法，根据httpRequest中提供的RequestParams设置参数。
     */
    public <T> Disposable post(@NonNull Object tag,
                               @NonNull String url,
                               @Nullable HttpRequest httpRequest,
                               @NonNull Callback<T> callback){
        // 如果没有指定请求体，使用默认的
        if (httpRequest == null){
            httpRequest = new HttpRequest.ClientBuilder().build();
        }

        // 处理请求参数
        RequestParams params = httpRequest.getRequestParams();

        // 处理URL参数
        Map<String, String> urlParams = params.getUrlParams();

        // RequestBody + 处理上传进度监听
        RequestBody requestBody = null;
        // The body is wrapped only when present, so upload progress is reported only for body
        // POSTs.
        if (params.getRequestBody() != null){
            requestBody = wrapRequestBody(params.getRequestBody(), callback);
        }

        // 优先使用RequestBody
        Observable<ResponseBody> observable;
        // Example: with a RequestBody set, postBody sends it along with the query map; otherwise
        // postUrl sends only the URL parameters.
        if (requestBody != null) {
            observable = httpRequest.getApiService().postBody(url, urlParams, requestBody);
        } else {
            observable = httpRequest.getApiService().postUrl(url, urlParams);
        }
        return execute(tag, observable, callback);
    }

    //================================================================================
    // 针对图像的处理
    //================================================================================

    /**
     * 请求图片并设置图片（ImageView 或 其他View）
     */
    @Deprecated
    public void viewWithBitmap(@NonNull View view, @NonNull Object tag, String url){
        get(tag, url, null, new BitmapCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                Log.e("bitmap", "onFailure: " + throwable.getMessage());
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                // An ImageView gets the bitmap as its image; any other View gets it as its
                // background.
                if (view instanceof ImageView){
                    ((ImageView) view).setImageDrawable(new BitmapDrawable(view.getResources(), bitmap));
                } else {
                    view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
                }
            }
        });
    }

    //================================================================================
    // 处理请求体
    //================================================================================

    /**
     * 实际内部使用http请求的方法
     *
     * @param tag 主要为了取消请求使用
     * @param observable 被观察者
     * @param callback 回调监听观察者
     */
    public <T> Disposable execute(Object tag, Observable<ResponseBody> observable, Callback<T> callback){
        // 在io线程被观察者接收，返回结果给主线程
        Disposable disposable = observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new ResultFunction<>(callback)) // 类型转换
                .onErrorResumeNext(new ExceptionFunction<T>()) // 错误/异常处理
                .retry(retryCount, new RetryFunction()) // 重试规则
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CallbackObserver<T>(tag, callback)); // 观察者

        // Because retry comes after map and onErrorResumeNext, a retry resubscribes the whole
        // chain above it, which runs the HTTP call again. Only errors that still reach retry are
        // tested by RetryFunction.
        return disposable;
    }

    //================================================================================
    // 取消请求
    //================================================================================

    /**
     * 取消单个请求
     */
    public void cancelRequest(@NonNull Disposable disposable){
        // Disposing cancels the subscription, so the CallbackObserver receives no further results
        // for this request.
        if (!disposable.isDisposed()) {
            disposable.dispose();                   // 停止订阅，停止ApiService请求
        }
    }

    /**
     * 根据TAG，取消请求数组
     */
    public void cancelRequestByTag(@NonNull Object tag){
        // An unknown tag finds no list, and nothing happens.
        List<Disposable> disposableList = disposables.get(tag);
        if (disposableList != null){
            // Walking backwards means removing an element never shifts the indices still to be
            // visited; the emptied list stays in the map under the tag.
            for (int i = disposableList.size() - 1; i >= 0; i--) {
                Disposable disposable = disposableList.get(i);
                cancelRequest(disposable);
                disposableList.remove(disposable);  // 删除缓存
            }
        }
    }

    //================================================================================
    // 处理请求体
    //================================================================================

    private <T> RequestBody wrapRequestBody(RequestBody requestBody, final Callback<T> callback){
        // With no callback there is no progress listener, so the original body is sent unwrapped.
        if (callback != null){
            return new RequestBodyWrapper(requestBody, new RequestBodyWrapper.Listener() {
                @Override
                public void onRequestProgress(final long bytesWritten, final long contentLength) {
                    // The body is written off the main thread, so each progress update is posted
                    // to the main looper before it reaches the callback.
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUpProgress(bytesWritten, contentLength);
                        }
                    });
                }
            });
        }
        return requestBody;
    }
}
