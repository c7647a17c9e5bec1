/*
 * Collects headers, URL parameters and body sources, then getRequestBody picks which body the
 * request carries. An explicit body set by any addBodyParams overload wins. Otherwise added files
 * produce a multipart form that also carries the form fields, and fields alone produce a
 * URL-encoded form. URL and form parameters keep insertion order; header order is not kept.
 */
package com.fenvabex.network.http;

import com.fenvabex.network.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 请求参数：Header、URL参数、请求体（String / RequestBody / File）以及表单（字段、文件、文件流）
 */
public final class RequestParams {
    private Map<String, String> headerParams = new HashMap<>();
    private Map<String, String> urlParams = new LinkedHashMap<>();
    private Map<String, String> formParams = new LinkedHashMap<>();
    private List<MultipartBody.Part> fileParts = new ArrayList<>();
    private RequestBody requestBody;

    public Map<String, String> getHeaderParams() {
        // Returns the live map, so changes made by the caller affect the request.
        return headerParams;
    }

    public Map<String, String> getUrlParams() {
        return urlParams;
    }

    public void addHeaderParams(String key, String value) {
        headerParams.put(key, value);
    }

    /**
     * 值为null的参数不发送
     */
    public void addUrlParams(String key, String value) {
        if (value != null) {
            urlParams.put(key, value);
        }
    }

    public void addBodyParams(String stringBody) {
        // Each addBodyParams overload replaces the previous body, so only the last call counts. A
        // string body gets the content type from Constant.HTTP_CONTENT_TYPE_JSON.
        requestBody = RequestBody.create(MediaType.parse(Constant.HTTP_CONTENT_TYPE_JSON), stringBody);
    }

    public void addBodyParams(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    public void addBodyParams(File fileBody) {
        requestBody = RequestBody.create(MediaType.parse(Constant.HTTP_CONTENT_TYPE_STREAM), fileBody);
    }

    public void addFormParams(String key, String value) {
        formParams.put(key, value);
    }

    public void addFileParams(String key, String fileName, String mediaType, File file) {
        // File and stream parts are only used when no explicit body was set.
        fileParts.add(MultipartBody.Part.createFormData(key, fileName, RequestBody.create(MediaType.parse(mediaType), file)));
    }

    public void addStreamParams(String key, String fileName, String mediaType, byte[] file) {
        fileParts.add(MultipartBody.Part.createFormData(key, fileName, RequestBody.create(MediaType.parse(mediaType), file)));
    }

    /**
     * 指定的请求体优先；否则有文件时为multipart表单，只有字段时为普通表单；都没有时为null
     */
    public RequestBody getRequestBody() {
        if (requestBody != null) {
            return requestBody;
        }
        if (!fileParts.isEmpty()) {
            // Example: one field "uid" plus one image file yield a form-data body with the uid
            // part first and the file part after it.
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : formParams.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
            for (MultipartBody.Part part : fileParts) {
                builder.addPart(part);
            }
            return builder.build();
        }
        if (!formParams.isEmpty()) {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : formParams.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            return builder.build();
        }
        // Null means no body source was added at all.
        return null;
    }
}
