/*
 * Declares Retrofit endpoints that each take their target URL at call time through @Url and return
 * the raw response body as an RxJava Observable, so parsing stays with the caller.
 */
package com.fenvabex.network.model;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 *
 * API service.
 *
 */

public interface ApiService {
    /**
     * Provide the apis.
     */
    @GET
    @Streaming
    Observable<ResponseBody> get(@Url String url, @QueryMap Map<String, String> maps);

    @GET
    @Streaming
    Observable<ResponseBody> download(@Url String url, @QueryMap Map<String, String> maps);

    /**
     * With encoded = true, query values go into the URL as given, so callers must percent-encode
     * them first.
     */
    @POST
    Observable<ResponseBody> postUrl(@Url String url, @QueryMap(encoded = true) Map<String, String> maps);

    /**
     * The field map becomes the form-encoded body, while the query map still goes on the URL.
     */
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> postForm(@Url String url, @QueryMap Map<String, String> maps, @FieldMap Map<String, String> fieldMaps);

    @Multipart
    @POST
    Observable<ResponseBody> postMulti(@Url String url, @QueryMap Map<String, String> maps, @Part List<MultipartBody.Part> parts);

    @POST
    Observable<ResponseBody> postBody(@Url String url, @QueryMap(encoded = true) Map<String, String> maps, @Body RequestBody body);
}
