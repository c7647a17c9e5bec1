package com.fenvabex.utils.google;

import android.content.Context;
import android.text.TextUtils;

import com.fenvabex.utils.DeviceUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Desc: Google Play 渠道的设备标识 (Android Advertising Id), 不可在主线程调用
 */
public final class DeviceUtilsGoogle {

    /**
     * [广告 id] 没有 Google Play 服务时退回 {@link DeviceUtils#getDeviceIdV2()}
     */
    public static String getDeviceIdByGooglePlay(Context context) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info != null && !TextUtils.isEmpty(info.getId())) {
                return info.getId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DeviceUtils.getDeviceIdV2();
    }
}
