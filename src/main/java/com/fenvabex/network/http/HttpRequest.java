/*
 * Per-request configuration that sits on top of the global HttpUtils singleton. ClientBuilder
 * collects request parameters and optional OkHttp and Retrofit overrides, and build() turns them
 * into an HttpRequest holding the client, Retrofit and ApiService that HttpUtils.get and post then
 * call. Override builders are created lazily as copies of the singleton's client and Retrofit, so
 * any setting left unset is inherited from the global configuration. When no OkHttp or Retrofit
 * override was made, the singleton's own instances are reused unchanged.
 */
package com.fenvabex.network.http;

import android.support.annotation.NonNull;

import com.fenvabex.network.interceptor.HeadersInterceptor;
import com.fenvabex.network.model.ApiService;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 请求入口
 */
public final class HttpRequest {
    /**
     * Read by HttpUtils.get and post for the URL parameters and the request body; header values
     * are consumed once, in the constructor.
     */
    private RequestParams requestParams;
    private OkHttpClient okHttpClient;
    private Retrofit retrofit;
    private ApiService apiService;

    /**
     * Calls HttpUtils.getInstance(), which creates the singleton with default settings if it does
     * not exist yet. After that, a later initClient builder is ignored, so HttpUtils.initClient
     * must run before the first HttpRequest is built.
     */
    private HttpRequest(HttpRequest.ClientBuilder builder){
        this.requestParams = builder.requestParams;

        if (!requestParams.getHeaderParams().isEmpty()){
            // Going through addInterceptor forces a private OkHttp builder copied from the global
            // client. As a result, any request with headers gets its own OkHttpClient, and with it
            // a copied Retrofit below.
            builder.addInterceptor(new HeadersInterceptor(requestParams.getHeaderParams()));
        }

        // 脱离HttpUtils.ClientBuilder设置log（HttpUtils.ClientBuilder中未设置才生效）
        if (!HttpUtils.getInstance().isDebug() && builder.isDebug){
            // When the global client is already in debug mode it carries its own BODY logger, and
            // the copied builder inherits it, so skipping here avoids logging each body twice.
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
        }

        // A builder exists only if some OkHttp setter, a header or the debug logger touched it;
        // otherwise the shared client is reused without copying.
        okHttpClient = builder.okBuilder != null ?
                builder.okBuilder.build() :
                HttpUtils.getInstance().getOkHttpClient();
        // There are three cases. With a custom Retrofit builder, it gets the chosen client
        // attached, which is the shared client when no OkHttp override exists. For example,
        // setting only baseUrl yields a copied Retrofit with a new base URL but the global client.
        retrofit = builder.retrofitBuilder != null ?
                builder.retrofitBuilder.client(okHttpClient).build() :
                // 有自定义okHttp但没有自定义retrofit，拷贝一份retrofit实例，并基于新的okHttp创建retrofit
                builder.okBuilder != null ?
                        HttpUtils.getInstance().getRetrofit().newBuilder().client(okHttpClient).build() :
                        HttpUtils.getInstance().getRetrofit();

        // The ApiService inherits the base URL, converters and call adapters of whichever Retrofit
        // was chosen above.
        apiService = retrofit.create(ApiService.class);
    }


    public RequestParams getRequestParams() {
        return requestParams;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public ApiService getApiService() {
        return apiService;
    }

    /**
     * Both override builders stay null until a setter needs them, which lets the HttpRequest
     * constructor tell "nothing overridden" apart from "overridden".
     */
    public static class ClientBuilder{
        private OkHttpClient.Builder okBuilder;
        private Retrofit.Builder retrofitBuilder;
        private RequestParams requestParams;
        private boolean isDebug;

        public ClientBuilder(){
            // Created eagerly so the Request setters below can delegate without null checks, even
            // when no parameter is ever added.
            requestParams = new RequestParams();
        }

        public HttpRequest build(){
            return new HttpRequest(this);
        }

        //================================================================================
        // OkHttp配置
        //================================================================================

        private void checkOkBuilderNull(){
            // Must run before every okBuilder mutation; starting from the global client keeps its
            // timeouts, cookie jar and interceptors, and the setter then changes only one aspect.
            if (okBuilder == null){
                okBuilder = HttpUtils.getInstance().getOkHttpClient().newBuilder();
            }
        }

        private void checkRetrofitBuilderNull(){
            if (retrofitBuilder == null){
                // Starting from a copy of the global Retrofit keeps its base URL and its converter
                // and call adapter factories, so setting only baseUrl still yields a working
                // Retrofit.
                retrofitBuilder = HttpUtils.getInstance().getRetrofit().newBuilder();
            }
        }

        /**
         * 设置是否进行Log | 最外依赖HttpUtils.ClientBuilder
         */
        public ClientBuilder isDebug(boolean isDebug) {
            // Only read in the HttpRequest constructor, and it has effect only when the global
            // HttpUtils is not already in debug mode.
            this.isDebug = isDebug;
            return this;
        }

        /**
         * 设置连接超时时间
         */
        public ClientBuilder connectTimeOut(long mills){
            checkOkBuilderNull();
            // The value is in milliseconds; for example, 10000 means a 10-second connect timeout
            // on this request's copied client only.
            okBuilder.connectTimeout(mills, TimeUnit.MILLISECONDS);
            return this;
        }

        /**
         * 设置读取超时时间
         */
        public ClientBuilder readTimeOut(long mills){
            checkOkBuilderNull();
            okBuilder.readTimeout(mills, TimeUnit.MILLISECONDS);
            return this;
        }

        /**
         * 设置写入超时时间
         */
        public ClientBuilder writeTimeOut(long mills){
            checkOkBuilderNull();
            okBuilder.writeTimeout(mills, TimeUnit.MILLISECONDS);
            return this;
        }

        /**
         * 设置Cookie管理器 | 默认SimpleCookieJar
         */
        public ClientBuilder cookieJar(@NonNull CookieJar cookieJar) {
            checkOkBuilderNull();
            okBuilder.cookieJar(cookieJar);
            return this;
        }

        /**
         * 设置ssl
         */
        public ClientBuilder sslSocketFactory(@NonNull SSLSocketFactory sslSocketFactory,
                                              @NonNull X509TrustManager trustManager) {
            checkOkBuilderNull();
            okBuilder.sslSocketFactory(sslSocketFactory, trustManager);
            return this;
        }

        /**
         * 设置Hostname Verifier
         */
        public ClientBuilder hostnameVerifier(@NonNull HostnameVerifier hostnameVerifier) {
            checkOkBuilderNull();
            okBuilder.hostnameVerifier(hostnameVerifier);
            return this;
        }

        /**
         * 添加拦截器
         */
        public ClientBuilder addInterceptor(@NonNull Interceptor interceptor) {
            checkOkBuilderNull();
            okBuilder.addInterceptor(interceptor);
            return this;
        }

        /**
         * 添加network拦截器
         */
        public ClientBuilder addNetworkInterceptor(@NonNull Interceptor interceptor){
            checkOkBuilderNull();
            okBuilder.addNetworkInterceptor(interceptor);
            return this;
        }

        /**
         * 指定client，那么使用自定义client生成的builder以及builder设置无效
         */
        public ClientBuilder client(@NonNull OkHttpClient okHttpClient){
            checkOkBuilderNull();
            // Replaces any builder made so far, so OkHttp settings applied earlier on this
            // ClientBuilder are dropped, while those called afterwards still apply. Header and
            // logging interceptors are added later in the constructor, so they are kept.
            okBuilder = okHttpClient.newBuilder();
            return this;
        }

        //================================================================================
        // Retrofit配置
        //================================================================================

        /**
         * 设置baseUrl，必须以"/"结尾，否则报错
         * 如果不设置，默认访问下面中转域名
         *
         * @see HttpUtils.ClientBuilder
         */
        public ClientBuilder baseUrl(@NonNull String baseUrl){
            checkRetrofitBuilderNull();
            // This changes only this request's Retrofit; the global Retrofit keeps its own base
            // URL.
            retrofitBuilder.baseUrl(baseUrl);
            return this;
        }

        /**
         * 添加Json解析器
         */
        public ClientBuilder addConverterFactory(@NonNull Converter.Factory factory){
            checkRetrofitBuilderNull();
            // The factory is added to the factories copied from the global Retrofit rather than
            // replacing them.
            retrofitBuilder.addConverterFactory(factory);
            return this;
        }

        /**
         * 添加CallAdapterFactory
         */
        public ClientBuilder addCallAdapterFactory(@NonNull CallAdapter.Factory factory){
            checkRetrofitBuilderNull();
            retrofitBuilder.addCallAdapterFactory(factory);
            return this;
        }

        //================================================================================
        // Request配置
        //================================================================================

        /**
         * 添加Header参数
         */
        public ClientBuilder addHeaderParams(String key, String value){
            // Headers are read only when build() runs, so they must be added before that call.
            requestParams.addHeaderParams(key, value);
            return this;
        }

        /**
         * 添加url后参数 GET_URL
         */
        public ClientBuilder addUrlParams(String key, String value){
            // HttpUtils passes these as the query map for both GET and POST calls.
            requestParams.addUrlParams(key, value);
            return this;
        }

        /**
         * 添加body字段参数 - String POST_BODY
         */
        public ClientBuilder addBodyParams(String stringBody){
            // In HttpUtils.post, whatever RequestParams exposes as getRequestBody decides between
            // a body POST and a URL-only POST.
            requestParams.addBodyParams(stringBody);
            return this;
        }

        /**
         * 添加body字段参数 - RequestBody POST_BODY
         */
        public ClientBuilder addBodyParams(RequestBody requestBody){
            requestParams.addBodyParams(requestBody);
            return this;
        }

        /**
         * 添加body字段参数 - File POST_BODY
         */
        public ClientBuilder addBodyParams(File fileBody){
            requestParams.addBodyParams(fileBody);
            return this;
        }

        /**
         * 添加url后参数，但以表单形式提交 POST_FORM
         */
        public ClientBuilder addFormParams(String key, String value){
            requestParams.addFormParams(key, value);
            return this;
        }

        /**
         * 添加文件表单 POST_FORM
         */
        public ClientBuilder addFileParams(String key, String fileName, String mediaType, File file){
            requestParams.addFileParams(key, fileName, mediaType, file);
            return this;
        }

        /**
         * 添加文件流表单 POST_FORM
         */
        public ClientBuilder addStreamParams(String key, String fileName, String mediaType, byte[] file){
            requestParams.addStreamParams(key, fileName, mediaType, file);
            return this;
        }
    }
}
