/*
 * Stand-in for the Xiaomi game-centre SDK's app settings (com.xiaomi.gamecenter.sdk.entry.MiAppInfo).
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {

    private String appId;
    private String appKey;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
