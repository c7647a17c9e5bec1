/*
 * Stand-in for the Xiaomi ads SDK's ad kinds (com.xiaomi.ad.common.pojo.AdType): the ones the app asks for.
 */
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_SPLASH,
    AD_BANNER,
    AD_INTERSTITIAL,
    AD_STANDARD_NEWSFEED,
    AD_FLOAT_AD
}
