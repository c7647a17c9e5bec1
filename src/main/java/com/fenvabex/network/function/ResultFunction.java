/*
 * Adapts a Callback into an RxJava map step: each raw ResponseBody is handed to the callback's
 * parseResponse, and its result becomes the typed value emitted downstream.
 */
package com.fenvabex.network.function;

import com.fenvabex.network.callback.Callback;

import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

public class ResultFunction<T> implements Function<ResponseBody, T> {
    private Callback<T> callback;

    /**
     * 调用该方法解析服务器结果
     */
    public ResultFunction(Callback<T> callback) {
        this.callback = callback;
    }

    /**
     * 根据泛型自动进行JSON解析
     */
    @Override
    public T apply(ResponseBody response) throws Exception {
        return callback.parseResponse(response);
    }
}
