// Stand-in for NoHttp's com.yanzhenjie.nohttp.rest.RequestQueue (not served by Maven Central): worker
// threads run the requests; the listener is called on the main thread; a cancelled request calls nothing more.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;

public class RequestQueue {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Set<Work<?>> mWorks = ConcurrentHashMap.newKeySet();
    private final ExecutorService mExecutor;

    public RequestQueue(int threadPoolSize) {
        mExecutor = Executors.newFixedThreadPool(threadPoolSize, runnable -> {
            Thread thread = new Thread(runnable, "NoHttp-request");
            thread.setDaemon(true);
            return thread;
        });
    }

    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        Work<T> work = new Work<>(what, request, listener);
        mWorks.add(work);
        // Work starts as soon as it is added. NoHttp's own RequestQueue runs nothing until its
        // start() is called, and this stub has no start().
        mExecutor.execute(work);
    }

    /** Cancels the waiting and running requests whose cancel sign is this one. */
    public void cancelBySign(Object sign) {
        for (Work<?> work : mWorks)
            if (sign != null && sign.equals(work.mRequest.getCancelSign()))
                work.cancel();
    }

    /** Cancels every request and stops the worker threads. */
    public void stop() {
        for (Work<?> work : mWorks)
            work.cancel();
        mExecutor.shutdownNow();
    }

    private class Work<T> implements Runnable {
        final int mWhat;
        final Request<T> mRequest;
        final OnResponseListener<T> mListener;
        final AtomicReference<Call> mCall = new AtomicReference<>();
        volatile boolean mCanceled;

        Work(int what, Request<T> request, OnResponseListener<T> listener) {
            mWhat = what;
            mRequest = request;
            mListener = listener;
        }

        void cancel() {
            mCanceled = true;
            mWorks.remove(this);
            Call call = mCall.get();
            if (call != null)
                call.cancel();
        }

        @Override
        public void run() {
            if (mCanceled)
                return;
            mMainHandler.post(() -> {
                if (!mCanceled)
                    mListener.onStart(mWhat);
            });
            Response<T> response = mRequest.execute(mCall);
            mMainHandler.post(() -> {
                mWorks.remove(this);
                if (mCanceled)
                    return;
                if (response.isSucceed())
                    mListener.onSucceed(mWhat, response);
                else
                    mListener.onFailed(mWhat, response);
                mListener.onFinish(mWhat);
            });
        }
    }
}
