/*
 * Runs an interstitial ad flow for one Activity. Campaign data arrives through a callback
 * registered with the shared data center, and cacheNextInterstitial chooses one campaign and
 * preloads its image. showInterstitial then loads that image again and opens a dialog, whose show,
 * click and close events update stored counters and notify the listener. Selection depends on each
 * campaign's last show time and each image's show count, both kept in shared preferences. Timers
 * and retries are posted to a Handler created in start, so start must run before the other public
 * methods. Clicks on APK campaigns go through a bound download service, and requests made before
 * it connects are queued until it does.
 */
package com.fenvabex.sdk.promo.inter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;

import com.fenvabex.sdk.promo.LBPromo;
import com.fenvabex.sdk.promo.Utils;
import com.fenvabex.sdk.promo.inter.LBInterData.InterstitialCampaignInfo;
import com.fenvabex.sdk.promo.inter.LBInterData.InterstitialCampaignInfo.ImageInfo;
import com.fenvabex.sdk.promo.inter.LBInterData.InterstitialCampaignInfo.ImageInfo.Image;
import com.fenvabex.statistics.AdEventStatistics;
import com.fenvabex.utils.SPUtils;
import com.yanzhenjie.nohttp.NoHttp;

import java.util.ArrayList;
import java.util.List;

public class LBInter {
    /**
     * Delay before retrying after an image fails to cache: 10 * 1000 ms, which is 10 seconds.
     */
    private static final long FAIL_RETRY_TIME = 10*1000;
    /**
     * Period of onRefreshCacheTimer: 5 * 60 * 1000 ms, which is 5 minutes.
     */
    private static final long REFRESH_CACHE_TIME = 5*60*1000;

    /**
     * Joined with sInterDataApi in updateDataFromServer to form the data request URL.
     */
    private static final String sInterServer = "https://stat.promo.example/service/ccc/";
    private static final String sInterDataApi = "info/";

    private Activity mActivity;
    /**
     * Latest campaign data. Server results always replace it, but data read from the data center's
     * cache only fills it while it is still null.
     */
    private LBInterData mInterData;
    private LBPromo.LBInterEventListener mListener;
    /**
     * True while an image cache request is pending. It blocks further cacheNextInterstitial calls
     * until one of the cache image callbacks clears it.
     */
    private boolean mIsCaching;
    private Handler mHandler;
    /**
     * Campaign whose image cached successfully and which showInterstitial will display. It is
     * cleared after a show and when loading the image for display fails.
     */
    private InterstitialCampaignInfo mCachedInterstitial;

    // ApkDownloadServer
    protected LBInterApkDownloadService.DownloadBinder mApkServiceBinder;
    /**
     * Set only in onServiceConnected and cleared on disconnect or forced stop. mApkServiceBinder
     * is read only while this is true.
     */
    private boolean mApkDownloadServiceConnected;
    /**
     * Start requests made before the service connected. onServiceConnected runs them in order and
     * then clears the list.
     */
    private List<DownloadServiceStartedCallbackInfo> mApkDownloadServiceStartedCallbackList =
            new ArrayList<DownloadServiceStartedCallbackInfo>();

    /**
     * Time of the last onPause, which onResume uses to decide whether to refetch data.
     */
    private long mPausedTime;

    /**
     * The Handler is bound to the calling thread's looper, so every later timer and retry runs on
     * that thread.
     */
    public void start(Activity activity) {
        mActivity = activity;
        mHandler = new Handler();

        LBInterApkInstaller.refreshPackageList(mActivity);

        // Registering before the request means the result of this first update reaches
        // mOnUpdateDataCallback.
        LBInterDataCenter.getInstance().addUpdateCallback(mOnUpdateDataCallback);
        updateDataFromServer();
        // Stop download service if it is running.
        stopDownloadServiceForce();
    }

    public void setListener(LBPromo.LBInterEventListener listener) {
        mListener = listener;
    }

    /**
     * True only when a campaign is cached and its frequency interval has passed. For example, with
     * a frequency of 60000 ms and a last show 45000 ms ago, the wait is 15000, so this returns
     * false.
     */
    public boolean hasInterstitial() {
        Utils.logError("LBPromo hasInterstitial." + (mCachedInterstitial != null));
        if (mCachedInterstitial != null) {
            return this.getShowInterstitialWaitTime(mCachedInterstitial) <= 0;
        }
        return false;
    }

    /**
     * Does not check the wait time; hasInterstitial does that. It picks the image by current show
     * counts and requests its bitmap. A true result only means the request started; the dialog
     * opens later in onInterstitialGetImageCallback.
     */
    public boolean showInterstitial() {
        boolean result = false;

        ImageInfo imageInfo = mCachedInterstitial != null ? getShowInterstitialImageInfo(mCachedInterstitial) : null;
        if (imageInfo != null && imageInfo.getImageByOrientation(mActivity) != null) {
            imageInfo.getImageByOrientation(mActivity).getBitmap(onInterstitialGetImageCallback, mCachedInterstitial);
            result = true;
        } else {
            Utils.logError("LBPromo show, can't get interstitial image object.");
        }

        return result;
    }

    public void release() {
        mHandler.removeCallbacks(onRefreshCacheTimer);
        LBInterDataCenter.getInstance().cancelAllInterRequest();
        LBInterDataCenter.getInstance().removeUpdateCallback(mOnUpdateDataCallback);

        stopDownloadServiceForce();
    }

    /**
     * Stops an idle download service and the refresh timer until onResume posts it again.
     */
    public void onPause() {
        mPausedTime = System.currentTimeMillis();
        stopDownloadServiceIfNoTask();
        mHandler.removeCallbacks(onRefreshCacheTimer);
    }

    /**
     * After a pause of under 30 seconds with data present, the data is kept and only a new cache
     * attempt is made. For example, a 20 s pause leads to cacheNextInterstitial, while a 45 s
     * pause or missing data leads to a new server request.
     */
    public void onResume() {
        // Short pause: reuse current data, otherwise reload it from server
        if (mInterData != null && System.currentTimeMillis() - mPausedTime < 30*1000) {
            cacheNextInterstitial();
        } else {
            updateDataFromServer();
        }

        // Removing before posting keeps at most one refresh timer queued, even if onResume runs
        // twice without onPause.
        mHandler.removeCallbacks(onRefreshCacheTimer);
        mHandler.postDelayed(onRefreshCacheTimer, REFRESH_CACHE_TIME);
    }

    private void updateDataFromServer() {
        String requestURL = sInterServer + sInterDataApi;
        LBInterDataCenter.getInstance().updateAdData(requestURL);
    }

    /**
     * Schedules a cache attempt on the Handler after 50 ms instead of running it inside the
     * calling callback.
     */
    private void delayCacheNextInterstitial() {
        delayCacheNextInterstitial(50);
    }

    private void delayCacheNextInterstitial(long delayMillis) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cacheNextInterstitial();
            }
        }, delayMillis);
    }

    private boolean cacheNextInterstitial() {
        return cacheNextInterstitial(false);
    }

    /**
     * Returns true only when an image load has been started. With readImageCacheOnly set, it gives
     * up unless NoHttp's cache store already holds the chosen image's URL. It returns false when
     * there is no data, a load is already pending, no campaign qualifies, the pick is already
     * cached, or no image is available.
     */
    private boolean cacheNextInterstitial(boolean readImageCacheOnly) {
        // Find a campaign.
        if (mInterData == null || mIsCaching) {
            return false;
        }

        List<InterstitialCampaignInfo> capList = new ArrayList<InterstitialCampaignInfo>();
        // Installed apps and, while the service is connected, apps still downloading are filtered
        // out. Every remaining campaign gets its wait time stored.
        for (InterstitialCampaignInfo capInfo: mInterData.getInterstitialCampaignList()) {
            // Exclude installed app
            if (LBInterApkInstaller.isAppInstalled(capInfo.getPackageName())) {
                continue;
            }

            // Exclude downloading, if sdk is open download flow.
            if (mApkDownloadServiceConnected && mApkServiceBinder != null &&
                    mApkServiceBinder.getApkStatus(capInfo.getAppId(), capInfo.getAppUrl(), capInfo.getPackageName(), capInfo.getAppIdChannel()) ==
                            LBInterApkDownloadService.ApkStatus.Downloading) {
                continue;
            }

            // Save waittime for condition check next
            capInfo.setWaitTime(getShowInterstitialWaitTime(capInfo));

            capList.add(capInfo);
        }

        // Get first campaign that is ready to show
        InterstitialCampaignInfo cacheCapInfo = null;
        // The first ready campaign in list order sets the priority group used below.
        for (InterstitialCampaignInfo capInfo: capList) {
            if (capInfo.getWaitTime() <= 0) {
                cacheCapInfo = capInfo;
                break;
            }
        }

        // If no campaign is ready, find campaign by waittime.
        if (cacheCapInfo == null) {
            // Starting threshold: only campaigns whose wait time is below it can be chosen. If
            // every wait is at or above it, cacheCapInfo stays null and the method returns false.
            long wt = 1471228928L;
            for (InterstitialCampaignInfo capInfo: capList) {
                if (capInfo.getWaitTime() < wt) {
                    cacheCapInfo = capInfo;
                    wt = capInfo.getWaitTime();
                }
            }
        } else {
            // If a ready campaign is found,
            // find a camp which has lowest waittime in same campaign priority.
            long wt = cacheCapInfo.getWaitTime();
            // Within the first ready campaign's priority, the most negative wait time wins,
            // meaning the campaign longest past its frequency. For example, A at -5000 followed by
            // B at -20000 with equal priority selects B.
            for (InterstitialCampaignInfo capInfo: capList) {
                if (capInfo.getCampaignPriority() == cacheCapInfo.getCampaignPriority() &&
                        capInfo.getWaitTime() < wt) {
                    cacheCapInfo = capInfo;
                    wt = capInfo.getWaitTime();
                }
            }
        }

        if (cacheCapInfo == null) {
            Utils.logDebug("LBPromo no campaign or all apps have installed.");
            return false;
        }

        // Same interstitial is already cached.
        if (cacheCapInfo == mCachedInterstitial) {
            return false;
        }

        // Get image for show
        ImageInfo imgInfo = getShowInterstitialImageInfo(cacheCapInfo);
        if (imgInfo != null && imgInfo.getImageByOrientation(mActivity) != null) {
            Image img = imgInfo.getImageByOrientation(mActivity);

            if (readImageCacheOnly) {
                if (NoHttp.getInitializeConfig().getCacheStore().get(img.getImageUrl()) == null) {
                    Utils.logDebug("LBPromo no local cache:" + cacheCapInfo.getCampaignId() + ", image:" +
                            imgInfo.getImageId() + ", waittime:" + cacheCapInfo.getWaitTime());
                    return false;
                } else {
                    Utils.logDebug("LBPromo local cached:" + cacheCapInfo.getCampaignId() + ", image:" +
                            imgInfo.getImageId() + ", waittime:" + cacheCapInfo.getWaitTime());
                }
            } else {
                Utils.logDebug("LBPromo start cache:" + cacheCapInfo.getCampaignId() + ", image:" +
                        imgInfo.getImageId() + ", waittime:" + cacheCapInfo.getWaitTime());
            }

            // Set before getBitmap, so if the callback runs during the call, it still leaves the
            // flag false rather than stuck at true.
            mIsCaching = true;
            img.getBitmap(onInterstitialCacheImageCallback, cacheCapInfo);
        } else {
            Utils.logError("LBPromo cache, can't get interstitial image object.");
            return false;
        }
        return true;
    }

    /**
     * Wait = frequency - (now - last show). For example, a frequency of 3600000 ms and a last show
     * 1000000 ms ago gives 2600000. A campaign never shown reads 0 as its last show time, so its
     * elapsed time is the full clock value and its wait is strongly negative.
     */
    private long getShowInterstitialWaitTime(InterstitialCampaignInfo capInfo) {

        String key = "cmpstime" + capInfo.getCampaignId();
        long lastShowTime = SPUtils.getInstance(LBPromo.SP_TAG).getLong(key,0);
        long elapseTime = System.currentTimeMillis() - lastShowTime;
        long waitTime = capInfo.getCampaignFrequencyMillis() - elapseTime;
        return waitTime;
    }

    /**
     * Picks the image whose share of shows, counting one more show, exceeds its target share by
     * the least. For p = (count+1)/(total+1) - target: targets 0.7 and 0.3 with counts 7 and 2
     * (total 9) give 8/10 - 0.7 = 0.1 and 3/10 - 0.3 = 0, so the second image is chosen. An empty
     * image list returns null.
     */
    private ImageInfo getShowInterstitialImageInfo(InterstitialCampaignInfo capInfo) {
        int allImageShowCount = 0;
        for (ImageInfo imgInfo: capInfo.getImageList()) {
            String key = "imgshowcount" + imgInfo.getImageId();
            int showCount = SPUtils.getInstance(LBPromo.SP_TAG).getInt(key,0);
            imgInfo.setShowCount(showCount);
            allImageShowCount += showCount;
        }

        float minP = 999;
        ImageInfo willShowImg = null;
        for (ImageInfo imgInfo: capInfo.getImageList()) {
            float p = (float)(imgInfo.getShowCount() + 1) / (allImageShowCount+1);
            p -= imgInfo.getImageShowPercentageFloat();
            if (p < minP) {
                minP = p;
                willShowImg = imgInfo;
            }
        }

        return willShowImg;
    }

    /**
     * Events for a campaign id not found in the current mInterData are ignored.
     */
    private LBInterDialog.Callback onInterstitialCallback = new LBInterDialog.Callback() {
        @Override
        public void onInterstitialShow(int campaignId) {
            InterstitialCampaignInfo cmpInfo = mInterData.findInterstitialCampaignById(campaignId);
            if (cmpInfo != null) {
                // Storing the show time starts this campaign's frequency wait, which
                // getShowInterstitialWaitTime reads.
                String key = "cmpstime" + cmpInfo.getCampaignId();
                SPUtils.getInstance(LBPromo.SP_TAG).put(key,System.currentTimeMillis());
                // The image is chosen again from stored counts by the same rule showInterstitial
                // used. Its count is then incremented, which shifts later choices toward the other
                // images.
                ImageInfo showingImgInfo = getShowInterstitialImageInfo(cmpInfo);
                if (showingImgInfo != null) {
                    Utils.addSharedPreferencesInt("imgshowcount" + showingImgInfo.getImageId(), 1);
                }
                Utils.logDebug("LBPromo interstitial show:" + cmpInfo.getCampaignId() + ", image:" +
                        (showingImgInfo != null ? showingImgInfo.getImageId() : -1));

                if (mListener != null) {
                    mListener.onInterstitialShown();
                }

                AdEventStatistics.interstitialAdEventStatistics(AdEventStatistics.AdEvent.EVENT_SHOW, mInterData.getRecordId(), String.valueOf(campaignId));
                // Clearing the cached campaign before scheduling lets cacheNextInterstitial pick
                // and preload the next one.
                mCachedInterstitial = null;
                delayCacheNextInterstitial();
            }
        }

        @Override
        public void onInterstitialClick(int campaignId) {
            InterstitialCampaignInfo cmpInfo = mInterData.findInterstitialCampaignById(campaignId);
            if (cmpInfo != null) {
                Utils.logDebug("LBPromo interstitial click:" + cmpInfo.getCampaignId());

                if (mListener != null) {
                    mListener.onInterstitialClick();
                }

                AdEventStatistics.interstitialAdEventStatistics(AdEventStatistics.AdEvent.EVENT_CLICK, mInterData.getRecordId(), String.valueOf(campaignId));
                // If the app is installed, it is launched. Otherwise an APK URL goes to the
                // download service and any other URL is opened.
                if (!cmpInfo.isAppInstalled(mActivity)) {
                    if (cmpInfo.isUrlIsApk()) {
                        Utils.logDebug("LBPromo download apk:" + cmpInfo.getAppUrl());
                        startDownloadService(onStartDownloadServiceCallback, cmpInfo);
                    } else {
                        Utils.logDebug("LBPromo open url:" + cmpInfo.getAppUrl());
                        cmpInfo.openAppUrl(mActivity);
                    }
                } else {
                    Utils.logDebug("LBPromo run app:" + cmpInfo.getPackageName());
                    cmpInfo.runApp(mActivity);
                }
            }
        }

        @Override
        public void onInterstitialClose(int campaignId) {
            InterstitialCampaignInfo cmpInfo = mInterData.findInterstitialCampaignById(campaignId);
            if (cmpInfo != null) {
                Utils.logDebug("LBPromo interstitial close:" + cmpInfo.getCampaignId());

                if (mListener != null) {
                    mListener.onInterstitialClose();
                }

            }
        }
    };

    /**
     * Re-picks only when something is already cached, so a campaign that has become better can
     * replace it. It stops an idle download service and then posts itself again; onPause and
     * release remove it.
     */
    private Runnable onRefreshCacheTimer = new Runnable() {
        @Override
        public void run() {
            if (mCachedInterstitial != null) {
                boolean changed = cacheNextInterstitial();
                Utils.logDebug("LBPromo check cached interstitial, changed=" + changed);
            }

            stopDownloadServiceIfNoTask();
            mHandler.postDelayed(onRefreshCacheTimer, REFRESH_CACHE_TIME);
        }
    };

    /**
     * Every update, whether from cache or server, schedules a cache attempt.
     */
    private LBInterDataCenter.UpdateDataCallback mOnUpdateDataCallback = new LBInterDataCenter.UpdateDataCallback() {
        @Override
        public void onCompleted(LBInterData data, boolean isFromCache) {
            if (!isFromCache || mInterData == null) {
                mInterData = data;
            }
            delayCacheNextInterstitial();
        }
    };

    private Image.Callback onInterstitialCacheImageCallback = new Image.Callback() {
        @Override
        public void onCompleted(Image image, Bitmap bitmap, boolean isFromCache, Object userObject) {
            InterstitialCampaignInfo cmpInfo = (InterstitialCampaignInfo)userObject;
            ImageInfo imgInfo = getShowInterstitialImageInfo(cmpInfo);
            Utils.logDebug("LBPromo cache successful:" + cmpInfo.getCampaignId() + ", image:" +
                    (imgInfo != null ? imgInfo.getImageId() : -1) + ", fromcache:" + isFromCache);

            mCachedInterstitial = cmpInfo;

            mIsCaching = false;
        }

        @Override
        public void onFailed(Image image, Object userObject) {
            InterstitialCampaignInfo cmpInfo = (InterstitialCampaignInfo)userObject;
            Utils.logError("LBPromo cache failed:" + cmpInfo.getCampaignId());

            mIsCaching = false;
            delayCacheNextInterstitial(FAIL_RETRY_TIME);
        }
    };

    private Image.Callback onInterstitialGetImageCallback = new Image.Callback() {
        @Override
        public void onCompleted(Image image, Bitmap bitmap, boolean isFromCache, Object userObject) {
            InterstitialCampaignInfo cmpInfo = (InterstitialCampaignInfo)userObject;
            LBInterDialog.show(mActivity, bitmap, cmpInfo.getCampaignId(),
                    onInterstitialCallback);
        }

        @Override
        public void onFailed(Image image, Object userObject) {
            InterstitialCampaignInfo cmpInfo = (InterstitialCampaignInfo)userObject;
            Utils.logError("LBPromo show getimage failed:" + cmpInfo.getCampaignId());

            mCachedInterstitial = null;
            delayCacheNextInterstitial();
        }
    };

    private DownloadServiceStartedCallback onStartDownloadServiceCallback =
            new DownloadServiceStartedCallback() {
                @Override
                public void onStarted(LBInterApkDownloadService.DownloadBinder binder, Object userObject) {
                    InterstitialCampaignInfo cmpInfo = (InterstitialCampaignInfo)userObject;

                    LBInterApkDownloadService.ApkStatus status =
                            binder.getApkStatus(cmpInfo.getAppId(), cmpInfo.getAppUrl(), cmpInfo.getPackageName(), cmpInfo.getAppIdChannel());
                    if (status == LBInterApkDownloadService.ApkStatus.DownloadCompleted) {
                        binder.installApk(cmpInfo.getAppId());
                    } else if (status != LBInterApkDownloadService.ApkStatus.Downloading) {
                        binder.startDownloadApk(cmpInfo.getAppId(), cmpInfo.getAppName());
                    }
                }
            };

    /**
     * If the service is not connected, the request is queued and the service is started and bound,
     * so it outlives the binding. Once connected, the callback runs at once with the current
     * binder.
     */
    private void startDownloadService(DownloadServiceStartedCallback callback, Object userObject) {
        // Start service
        if (!mApkDownloadServiceConnected) {
            mApkDownloadServiceStartedCallbackList.add(
                    new DownloadServiceStartedCallbackInfo(callback, userObject));

            Intent intent = new Intent(mActivity , LBInterApkDownloadService.class);
            mActivity.startService(intent);
            mActivity.bindService(intent, apkDownloadServiceConnect, Context.BIND_AUTO_CREATE);
        } else {
            callback.onStarted(mApkServiceBinder, userObject);
        }
    }

    /**
     * Stops the service only when it is connected and reports no active downloads.
     */
    private void stopDownloadServiceIfNoTask() {
        if (mApkDownloadServiceConnected && !mApkServiceBinder.haveDownloadingTask()) {
            stopDownloadServiceForce();
        }
    }
    /**
     * Cancels downloads and unbinds only while connected. stopService is called in every case, so
     * a service left running from earlier is stopped even when this object never bound to it.
     */
    private void stopDownloadServiceForce() {
        if (mApkDownloadServiceConnected) {
            mApkServiceBinder.cancelAllDownload();

            mActivity.unbindService(apkDownloadServiceConnect);

            mApkDownloadServiceConnected = false;
            mApkServiceBinder = null;
        }
        mActivity.stopService(new Intent(mActivity , LBInterApkDownloadService.class));
    }

    private ServiceConnection apkDownloadServiceConnect = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Utils.logDebug("LBPromo service connected.");

            mApkDownloadServiceConnected = true;
            mApkServiceBinder = (LBInterApkDownloadService.DownloadBinder)service;
            mApkServiceBinder.init(mActivity);

            for (DownloadServiceStartedCallbackInfo info: mApkDownloadServiceStartedCallbackList) {
                info.callback.onStarted(mApkServiceBinder, info.userObject);
            }
            mApkDownloadServiceStartedCallbackList.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Utils.logDebug("LBPromo service disconnect.");
            mApkDownloadServiceConnected = false;
            mApkServiceBinder = null;
        }
    };

    private interface DownloadServiceStartedCallback {
        void onStarted(LBInterApkDownloadService.DownloadBinder binder, Object userObject);
    }

    /**
     * Pairs a start callback with the object passed back to it when the service connects.
     */
    private static class DownloadServiceStartedCallbackInfo {
        private DownloadServiceStartedCallback callback;
        private Object userObject;

        public DownloadServiceStartedCallbackInfo(DownloadServiceStartedCallback callback, Object userObject) {
            this.callback = callback;
            this.userObject = userObject;
        }
    }
}
