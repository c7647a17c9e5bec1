/*
 * Static helpers shared by the promo SDK: an orientation check, opening a URL in a browser or an
 * app store, adding to counters in the SDK's preference file, gated debug logging, creating a
 * folder on external storage, and building the JSON body sent with promo requests. openURL reads
 * the app id from the LBPromo singleton. logDebug prints only after setLogDebugEnabled(true),
 * which LBPromo.setDebugLog calls.
 */
package com.fenvabex.sdk.promo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.fenvabex.lbpromosdk.R;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.DeviceUtils;
import com.fenvabex.utils.SPUtils;
import com.fenvabex.utils.ScreenUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class Utils {
    /**
     * False by default, so debug lines stay silent until a caller enables them.
     */
    private static boolean logDebugEnabled = false;

    public static boolean isLandscape(Activity activity) {
        // Only an exact SCREEN_ORIENTATION_LANDSCAPE request counts, so sensor or reverse
        // landscape returns false.
        return (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    public static void openURL(Activity activity, String url){
        // The default store name for the failure toast, replaced below when an app-id suffix
        // selects a specific store.
        String appStoreName = activity.getResources().getString(R.string.lbpromo_appstore_name_default);
        try
        {
            Intent it = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);

            if (url.startsWith("appmarket") || url.startsWith("market")) { // appmarket -> market
                if (url.startsWith("appmarket")) {
                    uri = Uri.parse(url.substring("app".length()));
                }
                // The suffix of the app id chooses the store package that must handle the intent.
                // With no match the package stays unset, so any app that accepts the URI may open
                // it.
                if(LBPromo.getInstance().getAppId().endsWith("huawei")) {
                    it.setPackage("com.huawei.appmarket");
                    appStoreName = activity.getResources().getString(R.string.lbpromo_appstore_name_huawei);
                }else if(LBPromo.getInstance().getAppId().endsWith(".vivo")){
                    it.setPackage("com.bbk.appstore");
                    appStoreName = activity.getResources().getString(R.string.lbpromo_appstore_name_vivo);
                }else if(LBPromo.getInstance().getAppId().endsWith(".m4399")){
                    it.setPackage("com.m4399.gamecenter");
                    appStoreName = activity.getResources().getString(R.string.lbpromo_appstore_name_4399);
                }
            }

            it.setData(uri);
            activity.startActivity(it);
        }
        catch (Exception e)
        {
            // Any exception ends here, including ActivityNotFoundException when the chosen store
            // is not installed.
            e.printStackTrace();
            // Fills the store name chosen above into the failure message.
            String tips = String.format(activity.getResources().getString(R.string.lbpromo_inter_intent_failed), appStoreName);
            Toast.makeText(activity.getApplicationContext(), tips, Toast.LENGTH_SHORT).show();
        }
    }

    public static void addSharedPreferencesInt(String key, int addVal){
        // Read-modify-write with 0 for a missing key, so adding 1 to an absent key stores 1.
        int currVal = SPUtils.getInstance(LBPromo.SP_TAG).getInt(key, 0);
        SPUtils.getInstance(LBPromo.SP_TAG).put(key, currVal + addVal);
    }

    public static void setLogDebugEnabled(boolean val){ logDebugEnabled = val;}
    public static void logError(String msg ){ Log.e("LBPromo", msg);}
    public static void logDebug(String msg){
        if(logDebugEnabled)
            Log.d("LBPromo", msg);
    }

    public static String getSDCardPath(String folder){
        // Built under the external storage root. The path is returned whether or not mkdirs
        // managed to create the folder.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folder;
        File file = new File(path);
        if(!file.exists())
            file.mkdirs();
        return path;
    }

    public static String buildPromoAdRequestParamJson(Activity activity, String deviceId){
        // Stays null if any put throws, so callers may get a null body back.
        String paramJson = null;
        JSONObject field = null;

        try {
            field = new JSONObject();
            field.put("os", DeviceUtils.getOSVersion());
            field.put("mnc", DeviceUtils.getMnc());
            field.put("udid", deviceId);
            field.put("devicetype", DeviceUtils.getDeviceModelTransform());
            field.put("appId", AppInfoUtils.getAppPackageName());
            field.put("channel", AppInfoUtils.getFenvabexChannel());
            field.put("version", AppInfoUtils.getFenvabexAdSdkVersion());
            field.put("orientation", ScreenUtils.getActivityScreenOrientation(activity));
            Point screen = ScreenUtils.getScreenMetrics(activity);
            // A screen of 1080 by 1920 gives "1080x1920".
            field.put("resolution", String.valueOf(screen.x) + "x" + String.valueOf(screen.y));
            paramJson = field.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("LBPromo ", "creat field json failed. ");
        }

        return paramJson;
    }

}
