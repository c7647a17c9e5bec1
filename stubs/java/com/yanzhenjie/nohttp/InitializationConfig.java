// Stand-in for NoHttp's com.yanzhenjie.nohttp.InitializationConfig (not served by Maven Central):
// the cache store and the timeouts; it builds the OkHttp 3 client every request goes through.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.cache.DiskCacheStore;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class InitializationConfig {
    private final DiskCacheStore mCacheStore;
    private final OkHttpClient mClient;

    private InitializationConfig(Builder builder) {
        mCacheStore = builder.mCacheStore;
        mClient = new OkHttpClient.Builder()
                .connectTimeout(builder.mConnectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(builder.mReadTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    /** The context is not needed here: the cache store has its own folder. */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** May be null: then nothing is cached. */
    public DiskCacheStore getCacheStore() {
        return mCacheStore;
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    public static final class Builder {
        private DiskCacheStore mCacheStore;
        private int mConnectTimeout = 10000;
        private int mReadTimeout = 10000;

        public Builder cacheStore(DiskCacheStore cacheStore) {
            mCacheStore = cacheStore;
            return this;
        }

        public Builder connectionTimeout(int millis) {
            mConnectTimeout = millis;
            return this;
        }

        public Builder readTimeout(int millis) {
            mReadTimeout = millis;
            return this;
        }

        public InitializationConfig build() {
            return new InitializationConfig(this);
        }
    }
}
