/*
 * Decides which request errors are worth retrying: the RxJava retry operator in HttpUtils.execute
 * resubscribes only when this returns true for a connection failure or a timeout.
 */
package com.fenvabex.network.function;

import io.reactivex.functions.Predicate;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

public class RetryFunction implements Predicate<Throwable> {

    @Override
    public boolean test(Throwable throwable) throws Exception {
        return throwable instanceof ConnectException
                || throwable instanceof SocketTimeoutException
                || throwable instanceof TimeoutException;
    }
}
