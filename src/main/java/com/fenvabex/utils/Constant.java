package com.fenvabex.utils;

/**
 * These keys must match the meta-data names in the manifest. They are package-private, so only
 * classes in com.fenvabex.utils read them.
 */
public final class Constant {
    /**
     * Tag for debug
     */
    static final String TAG_TOOL = "fenvabex_utils";

    /** get FENVABEX_CHANNEL meteData.  See {@link AppInfoUtils#getFenvabexChannel()} */
    static final String META_KEY_FENVABEX_CHANNEL = "FENVABEX_CHANNEL";
    /** get UMENG_CHANNEL meteData. See {@link AppInfoUtils#getUmengChannel()} */
    static final String META_KEY_UMENG_CHANNEL = "UMENG_CHANNEL";
    /** get FENVABEX_AD_VERSION meteData. See {@link AppInfoUtils#getFenvabexAdSdkVersion()} */
    static final String META_KEY_FENVABEX_AD_VERSION = "FENVABEX_AD_VERSION";
}
