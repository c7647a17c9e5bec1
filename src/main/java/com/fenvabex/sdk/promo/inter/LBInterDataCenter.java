/*
 * Fetches, caches and parses the interstitial promo configuration, then hands it to registered
 * listeners. updateAdData first loads any saved JSON into mCurrentData through getCurrentData. It
 * then resolves a device id asynchronously and posts the request with NoHttp under the shared
 * cache key JSON_CACHE_KEY. mUpdateJsonListener reuses mCurrentData when the response came from
 * cache; otherwise it parses the body, stores it, checks it against the previous data and notifies
 * every UpdateDataCallback. The mUpdating flag keeps a second update from starting while one is
 * pending, and requests queued through addInterRequestQueue share one cancel tag.
 */
package com.fenvabex.sdk.promo.inter;

import android.util.Log;

import com.fenvabex.sdk.promo.DeviceIdTask;
import com.fenvabex.sdk.promo.LBPromo;
import com.fenvabex.sdk.promo.Utils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LBInterDataCenter {

    public interface UpdateDataCallback {
        void onCompleted(LBInterData data, boolean isfromCache);
    }

    private static final String JSON_CACHE_KEY = "LBPROMO_INTER_JSON_CACHE";

    private static LBInterDataCenter sInstance = null;

    /**
     * Lazily creates the shared instance on the first call and returns that same instance
     * afterward.
     */
    public static LBInterDataCenter getInstance() {
        if (sInstance == null)
            sInstance = new LBInterDataCenter();
        return sInstance;
    }

    /**
     * Set when an update is scheduled and cleared when the response listener reports success,
     * failure or finish, or when the device id lookup fails; while it is set, updateAdData returns
     * at once.
     */
    private boolean     mUpdating;
    /**
     * Last parsed data, filled either from the saved cache by getCurrentData or from a fresh
     * response; it stays null when neither produced a result or parsing failed.
     */
    private LBInterData mCurrentData;
    /**
     * Identity object used only as a cancel tag, so cancelBySign can find every request passed
     * through addInterRequestQueue.
     */
    private Object      mInterCancelSign = new Object();

    private List<UpdateDataCallback> mUpdateCallbackList = new ArrayList<>();

    public void updateAdData(final String url) {
        if (mUpdating) return;

        // Loads cached data into mCurrentData before the network call, so that a response served
        // from cache can be reused in onSucceed instead of being parsed again.
        getCurrentData();

        Utils.logDebug("LBPromo update: " + url);

        mUpdating = true;

        DeviceIdTask.create(LBPromo.getInstance().getActivity().getApplicationContext(), new DeviceIdTask.IDeviceIdCallback() {
            @Override
            public void onFinish(String deviceId) {
                // A null id stops the update here, so mUpdating must be cleared in this branch
                // because no response listener will run.
                if (deviceId != null) {
                    Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);

                    String requestParamJson = Utils.buildPromoAdRequestParamJson(LBPromo.getInstance().getActivity(), deviceId);

                    request.setDefineRequestBodyForJson(requestParamJson);
                    request.setCacheMode(CacheMode.DEFAULT);
                    // Stores the response under the same fixed key that getCurrentData reads, so
                    // later sessions can start from the last saved JSON.
                    request.setCacheKey(JSON_CACHE_KEY);

                    // Queued without mInterCancelSign, so cancelAllInterRequest leaves this update
                    // running.
                    LBPromo.getInstance().getRequestQueue().add(0, request, mUpdateJsonListener);
                } else {
                    mUpdating = false;
                    Log.e("LBPromo", "get device id failed, request cancel.");
                }
            }
        }).start();
    }

    /**
     * Tags the request with the shared cancel sign before queuing it; the caller's what code and
     * listener are passed through unchanged.
     */
    public <T> void addInterRequestQueue(int what, Request<T> request, OnResponseListener<T> responseListener) {
        request.setCancelSign(mInterCancelSign);
        LBPromo.getInstance().getRequestQueue().add(what, request, responseListener);
    }

    public void cancelAllInterRequest() {
        LBPromo.getInstance().getRequestQueue().cancelBySign(mInterCancelSign);
    }

    public void addUpdateCallback(UpdateDataCallback callback) {
        if (callback != null)
            mUpdateCallbackList.add(callback);
    }

    public void removeUpdateCallback(UpdateDataCallback callback) {
        mUpdateCallbackList.remove(callback);
    }

    public void removeAllUpdateCallback() { mUpdateCallbackList.clear(); }

    /**
     * Listeners are called in registration order and all receive the same data object.
     */
    private void invokeUpdateCallbackCompleted(LBInterData interData, boolean isfromCache) {
        for (UpdateDataCallback callback : mUpdateCallbackList)
            callback.onCompleted(interData, isfromCache);
    }

    private OnResponseListener<String> mUpdateJsonListener = new OnResponseListener<String>() {

        @Override
        public void onStart(int what) {
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            // Cleared before the callbacks run, so a listener may start another update from inside
            // onCompleted.
            mUpdating = false;

            boolean isfromCache = response.isFromCache();
            LBInterData data;
            LBInterData oldData = mCurrentData;

            // A cached response with data already loaded skips parsing; if nothing was loaded yet,
            // the cached body is parsed like a fresh one.
            if (isfromCache && oldData != null) {
                data = oldData;
            } else {
                String jsonStr = response.get();
                // Empty bodies and failed parses return before the callbacks, so listeners are not
                // notified and mCurrentData keeps its previous value.
                if (jsonStr == null || jsonStr.length() == 0) {
                    Utils.logDebug("Empty Data Response.");
                    return;
                }
                Utils.logDebug("Ad Json :\n" + jsonStr);
                data = parseJsonStringData(jsonStr);
                if (data == null) return;
                mCurrentData = data;

                if (oldData != null) {
                    //checking if download images exist
                    data.checkImageUrlCache(oldData);
                }
            }

            Utils.logDebug("LBPromo update succeed, fromcache:" + isfromCache + ", " +
                    "interstitial count:" + data.getInterstitialCampaignList().size());

            invokeUpdateCallbackCompleted(data, isfromCache);
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            mUpdating = false;
            Utils.logError("LBPromo update failed:" + response.getException().getMessage());
        }

        @Override
        public void onFinish(int what) {
            // Also reset here because NoHttp calls onFinish after either success or failure.
            mUpdating = false;
        }
    };

    /**
     * Returns the in-memory data or, while none is held, reads the saved JSON synchronously on the
     * calling thread.
     */
    public LBInterData getCurrentData() {
        if (mCurrentData != null) {
            return mCurrentData;
        } else {
            // The URL is not contacted: ONLY_READ_CACHE makes the request look up JSON_CACHE_KEY
            // in NoHttp's cache, and isSucceed is false when nothing is stored.
            Request<String> request = NoHttp.createStringRequest("http://anything");
            request.setCacheKey(JSON_CACHE_KEY);
            request.setCacheMode(CacheMode.ONLY_READ_CACHE);

            Response<String> result = NoHttp.startRequestSync(request);
            if (!result.isSucceed()) {
                Utils.logDebug("LBPromo no cache data.");
                return null;
            } else {
                Utils.logDebug("LBPromo get data from cache.");
                String jsonStr = result.get();
                // A cached body that fails to parse leaves mCurrentData null, so the next call
                // reads the cache again.
                mCurrentData = parseJsonStringData(jsonStr);
                return mCurrentData;
            }
        }
    }

    /**
     * Has three outcomes. Empty input or a non-zero act code gives an LBInterData with no
     * campaigns. A missing required key or a wrong type throws into the catch and gives null.
     * Otherwise each entry of message.ad becomes a campaign. For example {"act":2} logs the code
     * and returns empty data, while {"act":0} with no "message" returns null.
     */
    private LBInterData parseJsonStringData(String jsonStr) {
        LBInterData data = new LBInterData();

        if (jsonStr == null || jsonStr.length() == 0)
            return data;

        final JSONTokener jsonTokener = new JSONTokener(jsonStr);
        try {

            // A body whose top level is not a JSON object fails this cast and lands in the catch,
            // giving null.
            JSONObject jsonRoot = (JSONObject) jsonTokener.nextValue();
            int actCode = jsonRoot.getInt("act");

            if (actCode != 0) {
                Utils.logDebug("Server Status Code Error : " + actCode);
                return data;
            }

            JSONObject messageObject = jsonRoot.getJSONObject("message");
            Utils.logDebug("Message JSON: " + messageObject.getString("id"));

            data.setRecordId(messageObject.getString("id"));

            JSONArray adJSONArray = messageObject.getJSONArray("ad");

            for(int i = 0; i < adJSONArray.length(); i++) {
                JSONObject adJSON = adJSONArray.getJSONObject(i);
                data.getInterstitialCampaignList().add(parseJsonCampaign(adJSON));
            }

            data.sortInterstitialByPriority();

        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.logError("LBPromo parse json error:" + ex.getMessage());
            return null;
        }

        return data;
    }

    /**
     * Requires id, appId, tableImages and each image's id and percentage, throwing JSONException
     * when any is absent; the other fields fall back to 0, an empty string or false.
     */
    private LBInterData.InterstitialCampaignInfo parseJsonCampaign(JSONObject jsonObj) throws JSONException {
        LBInterData.InterstitialCampaignInfo campaignInfo = new LBInterData.InterstitialCampaignInfo();

        campaignInfo.setCampaignId(jsonObj.getInt("id"));
        campaignInfo.setCampaignPriority(jsonObj.optInt("priority"));
        campaignInfo.setCampaignRrequency(jsonObj.optInt("frequency"));
        campaignInfo.setAppId(jsonObj.getString("appId"));
        campaignInfo.setAppName(jsonObj.optString("appName"));
        campaignInfo.setLaunchUrl(jsonObj.optString("launchUrl"));
        campaignInfo.setAppUrl(jsonObj.optString("appUrl"));
        campaignInfo.setUrlIsApk(jsonObj.optBoolean("urlIsApk"));

        JSONArray imageInfoArray = jsonObj.getJSONArray("tableImages");
        for (int i = 0; i < imageInfoArray.length(); i++) {
            JSONObject imageInfo = imageInfoArray.getJSONObject(i);

            LBInterData.InterstitialCampaignInfo.ImageInfo image = new LBInterData.InterstitialCampaignInfo.ImageInfo();
            // The image is added before its fields are set, but a JSONException from a later
            // getInt aborts the whole parse with null, so a half-filled image never reaches
            // listeners.
            campaignInfo.getImageList().add(image);

            image.setImageId(imageInfo.getInt("id"));
            image.setImageShowPercentage(imageInfo.getInt("percentage"));

            // portrait image
            String portraitUrl = imageInfo.optString("portraitUrl", "");
            int portraitVersion = imageInfo.optInt("portraitVersion", 0);

            // An orientation image is kept only with a non-empty URL and a version above zero; for
            // example, a portraitUrl with portraitVersion 0 leaves the portrait image unset.
            if (portraitUrl.length() > 0 && portraitVersion > 0)
                image.setPortraitImage(new LBInterData.InterstitialCampaignInfo.ImageInfo.Image(portraitUrl, portraitVersion));

            // landscape image
            String landscapeUrl = imageInfo.optString("landscapeUrl", "");
            int landscapeVersion = imageInfo.optInt("landscapeVersion", 0);

            if (landscapeUrl.length() > 0 && landscapeVersion > 0)
                image.setLandscapeImage(new LBInterData.InterstitialCampaignInfo.ImageInfo.Image(landscapeUrl, landscapeVersion));
        }

        return campaignInfo;
    }

}
