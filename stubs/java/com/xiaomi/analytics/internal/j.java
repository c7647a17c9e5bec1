/*
 * Stand-in for a Xiaomi analytics SDK internal type (com.xiaomi.analytics.internal.j), only so that the
 * first commit's g.java compiles: nested listener a, told where a downloaded analytics package is.
 */
package com.xiaomi.analytics.internal;

interface j {

    interface a {
        void a(String path, boolean restart);
    }
}
