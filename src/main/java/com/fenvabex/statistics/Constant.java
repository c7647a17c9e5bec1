package com.fenvabex.statistics;

public final class Constant
{
    public static final String IS_FIRST_OPEN = "is_first_open";
    public static final String GDT_AD_INTERVAL_TIME = "gdt_ad_interval_time";

    public static final String URL_USER_STATISTICS = "http://user-stats.example/";
    /**
     * Together with URL_JOINT_SERVICE and URL_JOINT_SHORTCUT this matches the base that LBShortcut
     * writes out as its own literal. Changing one does not update the other.
     */
    public static final String URL_USER_PROMO_STATISTICS = "http://promo-stats.example/";
    public static final String URL_JOINT_USER = "user/";
    public static final String URL_JOINT_SERVICE = "service/";

    public static final String URL_JOINT_ACTIVE = "active";
    public static final String URL_JOINT_INSTALL = "install";
    public static final String URL_JOINT_FLOAT = "aaa";
    public static final String URL_JOINT_SHORTCUT = "bbb";
    public static final String URL_JOINT_INTERSTITIAL = "ccc";

    /**
     * Used as the log tag in this package; the leading space is part of the tag.
     */
    public static final String FENVABEX_STATISTICS = " fenvabex_statistics...";
}
