/*
 * Stand-in for the Xiaomi ads SDK's worker factory (com.miui.zeus.mimo.sdk.ad.AdWorkerFactory):
 * every worker is a BlankAdWorker showing a blank view in the given container.
 * Test hook: setNoFillForTest(types...) makes loads of those ad types answer onAdFailed("no fill");
 * called with no types (and by MimoSdk.init) it clears them.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public final class AdWorkerFactory {

    static volatile Set<AdType> noFill = EnumSet.noneOf(AdType.class);

    private AdWorkerFactory() {
    }

    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type)
            throws Exception {
        return new BlankAdWorker(context, container, listener, type);
    }

    public static void setNoFillForTest(AdType... types) {
        Set<AdType> set = EnumSet.noneOf(AdType.class);
        set.addAll(Arrays.asList(types));
        noFill = set;
    }
}
