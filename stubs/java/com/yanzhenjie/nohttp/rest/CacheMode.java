// Stand-in for NoHttp's com.yanzhenjie.nohttp.rest.CacheMode (not served by Maven Central).
package com.yanzhenjie.nohttp.rest;

public enum CacheMode {
    /** The network; a successful answer is saved; the cache answers when the network fails. */
    DEFAULT,
    /** The cache when it holds the key, else the network; a successful answer is saved. */
    NONE_CACHE_REQUEST_NETWORK,
    /** The network only (also a request whose cache mode was never set). */
    ONLY_REQUEST_NETWORK,
    /** The cache only, never the network. */
    ONLY_READ_CACHE
}
