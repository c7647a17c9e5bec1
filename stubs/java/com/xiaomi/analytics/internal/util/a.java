/*
 * Stand-in for the Xiaomi analytics SDK's log helper (com.xiaomi.analytics.internal.util.a), only the
 * member g.java calls: an info line to logcat.
 */
package com.xiaomi.analytics.internal.util;

import android.util.Log;

public class a {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
