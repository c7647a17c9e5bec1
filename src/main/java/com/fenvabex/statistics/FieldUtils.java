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
     * Create user active url fields json.
     *
     * @param activity Activity.
     * @param udid Udid.
     * @return The fields as a json string, or null if building it failed.
     */
    public static String createUserActiveFieldJson(Activity activity, String udid)
    {
        // Stays null if any put fails, so callers must handle a null result.
        String json = null;

        try
        {
            JSONObject fields = new JSONObject();
            // The key names make up the request body, so renaming one changes what the server
            // receives.
            fields.put("os", DeviceUtils.getOSVersion());
            fields.put("mnc", DeviceUtils.getMnc());
            fields.put("udid", udid);
            fields.put("devicetype", DeviceUtils.getDeviceModelTransform());
            fields.put("appId", AppInfoUtils.getAppPackageName());
            fields.put("channel", AppInfoUtils.getFenvabexChannel());
            fields.put("version", AppInfoUtils.getFenvabexAdSdkVersion());
            fields.put("orientation", ScreenUtils.getActivityScreenOrientation(activity));
            Point point = ScreenUtils.getScreenMetrics(activity);
            // Formatted as width x height; a 1080 by 1920 screen gives "1080x1920".
            fields.put("resolution", String.valueOf(point.x) + "x" + point.y);

            json = fields.toString();
        } catch (JSONException e)
        {
            e.printStackTrace();
            Log.e(Constant.FENVABEX_STATISTICS, "creat field json failed. ");
        }

        return json;
    }


}
