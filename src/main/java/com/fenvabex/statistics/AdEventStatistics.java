package com.fenvabex.statistics;

import com.fenvabex.statistics.v1.StatisticsHelper;

/**
 * Sends ad events through StatisticsHelper, with a path segment chosen per ad type. Only
 * interstitial events carry an ad id; the others pass null.
 */
public final class AdEventStatistics
{
    public static void floatAdEventStatistics(AdEvent event, String record_id)
    {
        StatisticsHelper.adEventStatistics(Constant.URL_JOINT_FLOAT, event.getValue(), record_id, null);
    }

    public static void shortcutAdEventStatistics(AdEvent event, String record_id)
    {
        StatisticsHelper.adEventStatistics(Constant.URL_JOINT_SHORTCUT, event.getValue(), record_id, null);
    }

    public static void interstitialAdEventStatistics(AdEvent event, String record_id, String ad_id)
    {
        StatisticsHelper.adEventStatistics(Constant.URL_JOINT_INTERSTITIAL, event.getValue(), record_id, ad_id);
    }

    /**
     * StatisticsHelper receives the string value, not the constant name.
     */
    public enum AdEvent
    {
        EVENT_CLICK("click"),
        EVENT_SHOW("show"),
        EVENT_INSTALL("install");

        private String value;
        AdEvent(String value)
        {
            this.value = value;
        }
        public String getValue()
        {
            return value;
        }
    }
}
