/*
 * Stand-in for the Xiaomi ads SDK's float-ad settings (com.miui.zeus.mimo.sdk.ad.FloatAd):
 * where float ads sit in their container (android.view.Gravity flags).
 */
package com.miui.zeus.mimo.sdk.ad;

import android.view.Gravity;

public class FloatAd {

    static volatile int gravity = Gravity.RIGHT | Gravity.BOTTOM;

    public static void setGravity(int gravity) {
        FloatAd.gravity = gravity;
    }
}
