/*
 * RxJava error-mapping function that re-emits each Throwable as an Observable failing with that
 * same Throwable, so the error reaches downstream operators unchanged.
 */
package com.fenvabex.network.function;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * 错误/异常处理：把原始异常原样交给下游，RetryFunction据此判断是否重试
 */
public class ExceptionFunction<T> implements Function<Throwable, Observable<T>> {

    @Override
    public Observable<T> apply(Throwable throwable) throws Exception {
        return Observable.error(throwable);
    }
}
