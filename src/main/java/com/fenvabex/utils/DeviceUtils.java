/*
 * Supplies device details for requests: a stable device id, the OS version, the SIM operator code
 * and a request-safe model name. The id and operator calls need UtilsManager initialised and throw
 * IllegalStateException otherwise.
 */
package com.fenvabex.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Desc: 设备信息
 */
public final class DeviceUtils {

    private static final String KEY_DEVICE_ID = "device_id_v2";
    /** 部分设备共用的错误 ANDROID_ID */
    private static final String INVALID_ANDROID_ID = "9774d56d682e549c";

    /**
     * [设备唯一标识] ANDROID_ID, 取不到时生成一个 UUID 并保存, 之后一直返回同一个值
     */
    public static synchronized String getDeviceIdV2() {
        UtilsManager.getInstance().checkInitFinishThrowException();

        SPUtils sp = SPUtils.getInstance();
        // Once stored, the saved id is returned for every later call, so the id only changes if
        // the preferences are cleared.
        String saved = sp.getString(KEY_DEVICE_ID);
        if (!TextUtils.isEmpty(saved)) {
            return saved;
        }
        String deviceId = Settings.Secure.getString(
                UtilsManager.getInstance().getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId) || INVALID_ANDROID_ID.equals(deviceId)) {
            // Fallback id: a random UUID with its dashes removed, 32 hex characters.
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        // The whole method is synchronized, so concurrent first calls cannot each store a
        // different id.
        sp.put(KEY_DEVICE_ID, deviceId);
        return deviceId;
    }

    /**
     * [系统版本] 如 "35,15"
     */
    public static String getOSVersion() {
        return Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;
    }

    /**
     * [运营商代码] MCC + MNC, 没有 SIM 卡时为 ""
     */
    public static String getMnc() {
        UtilsManager.getInstance().checkInitFinishThrowException();

        TelephonyManager telManager = (TelephonyManager) UtilsManager.getInstance().getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the result is empty, the same as with no SIM.
        if (telManager == null) {
            return "";
        }
        String operator = telManager.getSimOperator();
        return operator == null ? "" : operator;
    }

    /**
     * [设备型号] 空格换成下划线, 可直接放进请求参数
     */
    public static String getDeviceModelTransform() {
        String model = Build.MODEL == null ? "" : Build.MODEL.trim();
        // Example: " Model A1 " becomes "Model_A1".
        return model.replace(' ', '_');
    }
}
