/*
 * Stand-in for the Xiaomi analytics SDK's manager (com.xiaomi.analytics.internal.d), only the members
 * g.java names, so it compiles; nothing runs it. There is no analytics package here to load.
 */
package com.xiaomi.analytics.internal;

import android.content.Context;

class d {

    com.xiaomi.analytics.internal.a.a bU;
    Context mContext;

    com.xiaomi.analytics.internal.a.a aO() {
        return null;
    }

    static void access$7800(d manager, com.xiaomi.analytics.internal.a.a analytics) {
        manager.bU = analytics;
    }
}
