/*
 * Stand-in for the Xiaomi ads SDK's entry point (com.miui.zeus.mimo.sdk.MimoSdk), a plain stand-in:
 * init with an app id makes the SDK ready, init with an empty app id leaves it not ready.
 * init also clears the ad workers' test no-fill setting (AdWorkerFactory.setNoFillForTest).
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;

public final class MimoSdk {

    private static volatile boolean sdkReady;

    private MimoSdk() {
    }

    public static void init(Context context, String appId, String appKey, String appToken) {
        sdkReady = context != null && !TextUtils.isEmpty(appId);
        AdWorkerFactory.setNoFillForTest();
    }

    public static boolean isSdkReady() {
        return sdkReady;
    }
}
