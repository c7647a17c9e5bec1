/*
 * Stand-in for the Xiaomi analytics SDK's process helper (com.xiaomi.analytics.internal.util.b), only the
 * member g.java calls: whether this app's process is visible to the user (then g does not kill it).
 */
package com.xiaomi.analytics.internal.util;

import android.app.ActivityManager;
import android.content.Context;

public class b {

    public static boolean N(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }
}
