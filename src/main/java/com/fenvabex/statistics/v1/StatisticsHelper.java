/*
 * Sends statistics reports over HTTP and acts on the server's reply. One method posts a
 * user-activity JSON body to a URL the caller gives. The other posts an ad event to a path built
 * from its arguments. Both go through the shared HttpUtils instance under the "STATISTICS" tag,
 * and their callbacks treat act == 0 as success and only log failures. The activity report also
 * writes values from the reply into SPUtils.
 */
package com.fenvabex.statistics.v1;

import android.app.Activity;
import android.util.Log;

import com.fenvabex.network.callback.BeanCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.statistics.Constant;
import com.fenvabex.statistics.FieldUtils;
import com.fenvabex.statistics.v1.reponse.AdRootResponse;
import com.fenvabex.statistics.v1.reponse.UserRootResponse;
import com.fenvabex.utils.SPUtils;

/**
 * describe: 统计工具类
 */

public final class StatisticsHelper {

    /**
     * Throwing here blocks instantiation even through reflection; every member is static.
     */
    private StatisticsHelper() {
        throw new IllegalArgumentException("don't instantiate this class.");
    }

    /**
     * 用户活跃上报数据
     */
    public static void userActiveStatistics(String url, Activity activity, String udid) {
        // The request body is the JSON that FieldUtils builds from the activity and udid.
        HttpRequest request = new HttpRequest.ClientBuilder()
                .addBodyParams(FieldUtils.createUserActiveFieldJson(activity, udid))
                .build();
        HttpUtils.getInstance().post("STATISTICS", url, request, new BeanCallback<UserRootResponse>() {
            @Override
            public void onFailure(Throwable throwable) {
                if (throwable != null) {
                    Log.e(Constant.FENVABEX_STATISTICS, "user active log failed. " + throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(UserRootResponse userRootResponse) {
                // A null response is ignored without a log and writes no state.
                if (userRootResponse != null) {
                    if (userRootResponse.getAct() == 0) {
                        Log.i(Constant.FENVABEX_STATISTICS, "user active log success. ");
                        // The first-open flag is set to false only when the report went to the
                        // install endpoint and the server answered act 0; a failed install report
                        // leaves it unchanged.
                        if (url.endsWith(Constant.URL_JOINT_INSTALL)) {
                            SPUtils.getInstance().put(Constant.IS_FIRST_OPEN, false);
                        }
                        // The ad interval is stored only when the reply carries a message object;
                        // otherwise the value stored earlier stays.
                        if (userRootResponse.getMessage() != null) {
                            SPUtils.getInstance().put(Constant.GDT_AD_INTERVAL_TIME, userRootResponse.getMessage().getAdIntervalTime());
                        }
                    } else {
                        Log.e(Constant.FENVABEX_STATISTICS, "user active log failed. " + userRootResponse.getAct());
                    }
                }
            }
        });
    }

    /**
     * 上报广告事件
     */
    public static void adEventStatistics(String adType, final String eventType, String recordId, String adId) {
        // Builds /service/{adType}/feedback/{eventType}/{recordId} on the stats host, with the
        // arguments inserted as given; e.g. adType "banner", eventType "click" and recordId "42"
        // give /service/banner/feedback/click/42.
        String url = "http://stats.example" + "/service/" + adType + "/feedback/" + eventType + "/" + recordId;

        // The ad id travels as the adid URL parameter, not in the body.
        HttpRequest request = new HttpRequest.ClientBuilder()
                .addUrlParams("adid", adId)
                .build();

        HttpUtils.getInstance().post("STATISTICS", url, request, new BeanCallback<AdRootResponse>() {
            @Override
            public void onFailure(Throwable throwable) {
                if (throwable != null) {
                    Log.e(Constant.FENVABEX_STATISTICS, "ad event failed. " + throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(AdRootResponse adRootResponse) {
                if (adRootResponse != null) {
                    if (adRootResponse.getAct() == 0) {
                        Log.i(Constant.FENVABEX_STATISTICS, "ad event success. ");
                    } else {
                        Log.e(Constant.FENVABEX_STATISTICS, "ad event failed. " + adRootResponse.getMessage());
                    }
                }
            }
        });
    }
}
