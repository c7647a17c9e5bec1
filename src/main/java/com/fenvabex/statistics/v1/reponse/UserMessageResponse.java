/*
 * Holds the message part of the user-activity reply; StatisticsHelper stores its adIntervalTime as
 * the ad interval.
 */
package com.fenvabex.statistics.v1.reponse;

/**
 * describe: 用户活跃上报接口中响应该对象，用来解析接口返回
 */

public class UserMessageResponse {
    private int adIntervalTime;

    public int getAdIntervalTime() {
        return adIntervalTime;
    }

    public void setAdIntervalTime(int adIntervalTime) {
        this.adIntervalTime = adIntervalTime;
    }

    @Override
    public String toString() {
        return "UserMessageResponse{" +
                "adIntervalTime=" + adIntervalTime +
                '}';
    }
}
