/*
 * Stand-in for the Xiaomi analytics SDK's loaded analytics (com.xiaomi.analytics.internal.a.a), only the
 * member g.java calls, so it compiles; nothing runs it.
 */
package com.xiaomi.analytics.internal.a;

public class a {

    public void aw() {
    }
}
