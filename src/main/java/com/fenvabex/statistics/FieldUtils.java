package com.fenvabex.statistics;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;

import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.DeviceUtils;
import com.fenvabex.utils.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Field util.
 * </p>
 */
public final class FieldUtils
{

    /**
     * Creat user active url fields map.
     *
     * @param activity Activity.
     * @param udid Udid.
     * @return The fields as a json string, or null if building it failed.
     */
    public static String creatUserActiveFieldMap(Activity activity, String udid)
    {
        String json = null;

        try
        {
            JSONObject objfields = new JSONObject();
            objfields.put("os", DeviceUtils.getOSVersion());
            objfields.put("mnc", DeviceUtils.getMnc());
            objfields.put("udid", udid);
            objfields.put("devicetype", DeviceUtils.getDeviceModelTransform());
            objfields.put("appId", AppInfoUtils.getAppPackageName());
            objfields.put("channel", AppInfoUtils.getFenvabexChannel());
            objfields.put("version", AppInfoUtils.getFenvabexAdSdkVersion());
            objfields.put("orientation", ScreenUtils.getActivityScreenOrientation(activity));
            Point point = ScreenUtils.getScreenMetrics(activity);
            objfields.put("resolution", String.valueOf(point.x) + "x" + point.y);

            json = objfields.toString();
        } catch (JSONException e)
        {
            e.printStackTrace();
            Log.e(Constant.FENVABEX_STATISTICS, "creat field json failed. ");
        }

        return json;
    }


}
