package com.fenvabex.sdk.promo.shortcut;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.fenvabex.sdk.promo.DeviceIdTask;
import com.fenvabex.sdk.promo.LBPromo;
import com.fenvabex.sdk.promo.Utils;
import com.fenvabex.statistics.AdEventStatistics;
import com.fenvabex.utils.SPUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one shortcut ad, then its icon, then asks the launcher to add a home-screen shortcut.
 * The data and icon stages each keep their own retry counter.
 */
public class LBShortcut
{
    private static final String         sShortcutServer = "https://promo-stats.example/service/bbb/";
    private static final String         sShortcutDataApi = "info/";

    private static final String         SHORTCUT_RECORD_ID_KEY = "id";
    private static final String         SHORTCUT_AD_ID_KEY = "advertisementId";
    private static final String         SHORTCUT_AD_NAME_KEY = "showName";
    private static final String         SHORTCUT_IMAGE_KEY = "pic";
    private static final String         SHORTCUT_LINK_KEY = "linkAddress";

    private LBShortcutData              mData;
    private int                         mDataRetryCount = 0;
    private int                         mImageRetryCount = 0;
    /**
     * Counts attempts, not retries. With 5, a request that keeps failing is sent five times; then
     * the data is cleared and the counter goes back to 0.
     */
    private static final int            MAX_RETRY_COUNT = 5;

    private OnResponseListener<String>  mDataResponseListener = new OnResponseListener<String>()
    {
        @Override
        public void onStart(int what)
        {

        }

        @Override
        public void onSucceed(int what, Response<String> response)
        {
            Utils.logDebug("Shortcut Ads Get Data Http Success.");

            try{
                JSONObject dataJson = new JSONObject(response.get());

                int serverCode = dataJson.getInt("act");
                // An "act" of 0 means the message holds shortcut data. Any other code is logged. A
                // code of -1 stops here with no retry; every other code retries.
                if(serverCode != 0)
                {
                    Utils.logDebug("Shortcut Data Server Error. Code : " + serverCode);

                    if(serverCode != -1)
                    {
                        retryDataRequest();
                    }
                }
                else
                {
                    JSONObject infoJson = dataJson.getJSONObject("message");
                    // Missing fields fall back to empty strings or 0 rather than failing the
                    // parse.
                    String recordId = infoJson.optString(SHORTCUT_RECORD_ID_KEY, "");
                    long shortcutId = infoJson.optLong(SHORTCUT_AD_ID_KEY, 0L);
                    String shortcutName = infoJson.optString(SHORTCUT_AD_NAME_KEY, "");
                    String shortcutImageURL = infoJson.optString(SHORTCUT_IMAGE_KEY, "");
                    String shortcutURL = infoJson.optString(SHORTCUT_LINK_KEY, "");

                    mData.setShortcutData(recordId, shortcutId, shortcutName, shortcutImageURL, shortcutURL);
                    // The icon fetch is queued before the data retry count is reset. Its own
                    // success then calls installShortcut.
                    cacheShortcutImage();

                    mDataRetryCount = 0;
                }
            } catch (JSONException e)
            {
                Utils.logDebug("Shortcut Data is not in valid Json format in response.");
                retryDataRequest();
            }
        }

        @Override
        public void onFailed(int what, Response<String> response)
        {
            Utils.logDebug("Shortcut Ads Get Data Http Failed. Response Code : " + response.getHeaders().getResponseCode() + ", Message : " + response.getException().getMessage());

            retryDataRequest();
        }

        @Override
        public void onFinish(int what)
        {

        }
    };

    private OnResponseListener<Bitmap>  mImageResponseListener = new OnResponseListener<Bitmap>()
    {
        @Override
        public void onStart(int what)
        {

        }

        @Override
        public void onSucceed(int what, Response<Bitmap> response)
        {
            Bitmap bitmap = response.get();

            // A null bitmap counts as a failure and is retried like a failed request.
            if(bitmap != null)
            {
                Utils.logDebug("Shortcut Ads Get Image Http Success.");

                mData.setBitmap(response.get());
                mImageRetryCount = 0;

                installShortcut();
            }
            else
            {
                Utils.logDebug("Null Bitmap in Image Request.");
                retryImageRequest();
            }
        }

        @Override
        public void onFailed(int what, Response<Bitmap> response)
        {
            Utils.logDebug("Shortcut Ads Get Image Http Failed. Response Code : " + response.getHeaders().getResponseCode() + ", Message : " + response.getException().getMessage());

            retryImageRequest();
        }

        @Override
        public void onFinish(int what)
        {

        }
    };

    public void start()
    {
        mData = new LBShortcutData();

        cacheShortcut();
    }

    /**
     * Driven by LBShortcutData.getStatus: 0 fetches the data again, 1 fetches the icon, and 2
     * (icon present) installs.
     */
    public void installShortcut()
    {
        if(mData == null || mData.getStatus() == 0)
        {
            cacheShortcut();
        }
        else if(mData.getStatus() == 1)
        {
            cacheShortcutImage();
        }
        else
        {
            // Per-ad flag; for example, id 42 uses the key "shortcut_42". Installation is skipped
            // only when the flag is set and the launcher still reports a shortcut with this name,
            // so a removed shortcut is added again.
            String key = "shortcut_" + mData.getShortcutId();
            int value = SPUtils.getInstance(LBPromo.SP_TAG).getInt(key, 0);
            if(value > 0 && ShortcutUtil.isShortCutExist(LBPromo.getInstance().getActivity(), mData.getShortcutName()))
            {
                return;
            }

            Intent intentLauncher = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(mData.getShortcutURL());
            intentLauncher.setData(uri);

            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // 快捷方式名称
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,    mData.getShortcutName());
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON,    mData.getShortcutBitmap());
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentLauncher);
            shortcut.putExtra("duplicate", false); // 不允许重复创建

            LBPromo.getInstance().getActivity().sendBroadcast(shortcut);

            // The flag is written right after the broadcast. The broadcast returns no result, so
            // the flag records that a request was sent, not that a shortcut exists.
            SPUtils.getInstance(LBPromo.SP_TAG).put(key, 1);

            logInstall(mData);
        }
    }

    /**
     * Clears any held data first, so getStatus reads 0 until the new response is parsed. The
     * request is queued only once a device id is available; a null id drops it with no retry.
     */
    public void cacheShortcut()
    {
        String requestURL = sShortcutServer + sShortcutDataApi;
        if(mData == null)
        {
            mData = new LBShortcutData();
        }
        mData.clear();

        // Request data by device id.
        DeviceIdTask.create(LBPromo.getInstance().getActivity().getApplicationContext(), new DeviceIdTask.IDeviceIdCallback()
        {
            @Override
            public void onFinish(String device_id)
            {
                if(device_id != null)
                {
                    Request<String> request = NoHttp.createStringRequest(requestURL, RequestMethod.POST);
                    String requestParam = Utils.buildPromoAdRequestParamJson(LBPromo.getInstance().getActivity(), device_id);

                    request.setDefineRequestBodyForJson(requestParam);
                    request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
                    LBPromo.getInstance().getRequestQueue().add(0, request, mDataResponseListener);
                }
                else
                {
                    Log.e("LBPromo", "get device id failed, request cancel.");
                }
            }
        }).start();
    }

    /**
     * Called on HTTP failure, on a body that is not valid JSON, or on a nonzero server code other
     * than -1.
     */
    public void retryDataRequest()
    {
        ++mDataRetryCount;

        if(mDataRetryCount >= MAX_RETRY_COUNT)
        {
            mData.clear();
            mDataRetryCount = 0;
        }
        else
        {
            cacheShortcut();
        }
    }

    /**
     * Uses whatever image URL the last data response stored in mData.
     */
    public void cacheShortcutImage()
    {
        String requestURL = mData.getShortcutImageURL();
        Utils.logDebug("Image URL : " + requestURL);

        Request<Bitmap> request = NoHttp.createImageRequest(requestURL, RequestMethod.GET);
        request.setCacheMode(CacheMode.NONE_CACHE_REQUEST_NETWORK);

        LBPromo.getInstance().getRequestQueue().add(0, request, mImageResponseListener);
    }

    public void retryImageRequest()
    {
        ++mImageRetryCount;

        if(mImageRetryCount >= MAX_RETRY_COUNT)
        {
            mData.clear();
            mImageRetryCount = 0;
        }
        else
        {
            cacheShortcutImage();
        }
    }

    /**
     * Reports the install event keyed by the server record id, not the ad id.
     */
    private void logInstall(LBShortcutData data)
    {
        AdEventStatistics.shortcutAdEventStatistics(AdEventStatistics.AdEvent.EVENT_INSTALL, data.getRecordId());
    }
}
