/*
 * Runs Mimo ads for one activity through one shared instance. It handles a banner, a news-feed
 * interstitial drawn inside an overlay layout, an SDK interstitial used as the fallback when the
 * news-feed one fails, and a float ad. initAD must run first, since it reads the ad ids and
 * initialises the SDK; onCreart then stores the activity and root view and starts each ad kind,
 * and onDestroy recycles the workers. An ad id that is empty or equals "****" turns that ad off.
 * Listener callbacks update shared flags and forward events to an optional IADCallBack and, when
 * isUnity() is true, to call_cpp_back.
 */
package com.utils.xiaomi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenvabex.utils.AppInfoUtils;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

import wj.utils.WJLog;
import wj.utils.WJUtils;

public class MiADImplement implements ILifeCycle {

    private static final String MI_APP_KEY = "fake_app_key";
    private static final String MI_APP_TOKEN = "fake_app_token";
    private static final String TAG = "Mi--AD " + MiADImplement.class.getSimpleName();

    /**
     * Default banner size in dp, used by getBNADSizeJson only while no measured size is recorded.
     */
    private static final int BANNER_WIDTH_DEFAULT = 360;
    private static final int BANNER_HIGHT_DEFAULT = 54;
    /**
     * Placement for onCreart's banner, read by transBNADParams: field 0 is ignored, x=-2 centres,
     * y=-1 pins to the top, and w=0 and h=0 leave width and height WRAP_CONTENT.
     */
    private static final  String BANNER_TEST_PRARM = ",-2,-1,0,0,0,0,0";
    private static final String MI_APP_ID = "MI_APP_ID";
    private static final String MI_BN_AD = "MI_BANNER_ID";
    private static final String MI_NEWS_IT_AD = "MI_INTERSTITIAL_ID";
    private static final String MI_SDK_IT_AD = "MI_SDK_INTERSTITIAL_ID";
    private static final String MI_FLOAT_AD = "MI_FLOAT_ID";



    /**
     * The only instance, since the constructor is private; it keeps the activity until onDestroy
     * clears it.
     */
    @SuppressLint("StaticFieldLeak")
    public static final MiADImplement INST = new MiADImplement();

    private Activity mAct;
    private Context mContext;

    /**
     * Overlay container the news-feed worker renders into; null until cacheITADNEWS first runs
     * with an activity.
     */
    private ViewGroup intersital;
    private View intersitalView;

    private ViewGroup mRootViewGroup;
    private Handler handler = new Handler(Looper.getMainLooper());

    //Ad Works
    private IAdWorker mBnAd, mItAd, mSdkItAd,mFloatAd;
    /**
     * Banner holder added to mRootViewGroup; null before the first createBNAD and after
     * destoryBNAD.
     */
    private FrameLayout mContainer;

    private IntersitialListener intersitialListener;

    //ADID
    private String mMiAdAppId;
    private String mMiAdBnId;
    private String mMiAdItId;
    private String mMiSdkAdItId;
    private String mMiAdFloatId;

    /**
     * Banner pixel size; 0 means unknown, so getBNADSizeJson fills in converted defaults.
     */
    private int mBannerWidth = 0;
    private int mBannerHight = 0;

    /**
     * Codes that transBNADParams matches against x, y, w and h; AD_WIDTH_FULLSCREEN is compared
     * with the height field.
     */
    private static final int AD_POS_X_CENTER = -2;
    private static final int AD_POS_Y_TOP = -1;
    private static final int AD_WIDTH_AUTO = 0;
    private static final int AD_WIDTH_FULLSCREEN = -1;

    /**
     * True from the banner's onAdPresent until dismiss or failure; while it is set, createBNAD
     * does not reload an existing banner.
     */
    private boolean mBannerShown = false;
    /**
     * Set when a news-feed ad loads and cleared when one fails; showITAD attaches the ad only
     * while it is true.
     */
    private boolean isInterstitialReady;
    private boolean isshowIT;
    /**
     * Copied from showITAD's argument; picks the code showITNEWS sends and the click string
     * reported.
     */
    private boolean isRewardedVideo;
    /**
     * Set after a dismiss so the next load is only cached; onAdLoaded clears it instead of showing
     * the ad.
     */
    private boolean isPreloadIT;

    /**
     * Blocks a second float load while one is pending; the float listener clears it on present,
     * failure and load.
     */
    private boolean mFloatAdIsLoading;
    private boolean mFloatAdShown;

    /**
     * Number of showBNAD calls since construction or onDestroy; 1 marks the first call, whose
     * banner loads hidden.
     */
    private int index = 0;

    private IADCallBack mAdCallBack;

    private MiADImplement() {
    }


    public void setmAdCallBack(IADCallBack mAdCallBack) {
        this.mAdCallBack = mAdCallBack;
    }

    /**
     * mRootViewGroup must be set before showBNAD, which adds the banner container to it; with
     * index now 1 that banner stays hidden. showITAD gets the current isRewardedVideo and, lacking
     * a worker, creates and loads one; since isPreloadIT is false, that ad is shown as soon as it
     * loads.
     */
    @Override
    public void onCreart(Activity act, ViewGroup rootViewGroup) {
        mAct = act;
        mRootViewGroup = rootViewGroup;
        showBNAD(BANNER_TEST_PRARM);
        showITAD(isRewardedVideo);
        loadSDKITAD();
        showFloatAd();
    }

    /**
     * Preloads the SDK interstitial so a news-feed failure can show it at once.
     */
    private void loadSDKITAD() {
        if (TextUtils.isEmpty(mMiSdkAdItId) || "****".equals(mMiSdkAdItId)) {
            return;
        }
        try {
            if (MimoSdk.isSdkReady()) {
                cacheSDKITAD();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }

    /**
     * The banner is destroyed first, then the other workers are recycled and dropped so the next
     * onCreart builds new ones. index returns to 0 so the next banner again loads hidden, and a
     * null mAct makes the cache methods return early.
     */
    @Override
    public void onDestroy() {
        destoryBNAD();
        try {
            if (mItAd != null) {
                mItAd.recycle();
            }
            if(mSdkItAd != null){
                mSdkItAd.recycle();
            }
            if(mFloatAd != null){
                mFloatAd.recycle();
            }
            mItAd = null;
            mSdkItAd = null;
            mFloatAd = null;
            index = 0;
            mAct = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before onCreart: it stores the context the cache methods need and the ids that
     * switch each ad on. The SDK is initialised only when the app id is set and not "****".
     */
    public void initAD(Application app) {
        mContext = app.getApplicationContext();
        mMiAdAppId = AppInfoUtils.getMetaDataString(MI_APP_ID);
        mMiAdBnId = AppInfoUtils.getMetaDataString(MI_BN_AD);
        mMiAdItId = AppInfoUtils.getMetaDataString(MI_NEWS_IT_AD);
        mMiSdkAdItId = AppInfoUtils.getMetaDataString(MI_SDK_IT_AD);
        mMiAdFloatId = AppInfoUtils.getMetaDataString(MI_FLOAT_AD);
        if(TextUtils.isEmpty(mMiAdAppId) || "****".equals(mMiAdAppId))
        {
            WJLog.LOGD("MI AD APPID  IS ERROR" + mMiAdAppId);
        }else{
            MimoSdk.init(mContext, mMiAdAppId, MI_APP_KEY, MI_APP_TOKEN);
        }
    }

    /**
     * Without a worker it creates and loads one, and the ad appears from onAdLoaded. With a worker
     * and a loaded ad it adds the worker's view to the overlay and shows it. With a worker but no
     * loaded ad it does nothing.
     */
    void showITAD(boolean isRewardedVideo) {
        this.isRewardedVideo = isRewardedVideo;
        try {
            if (MimoSdk.isSdkReady()) {
                if (mItAd != null) {
                    if (isInterstitialReady) {
                        if (intersital != null) {
                            intersital.addView(mItAd.updateAdView(null, 0));
                            showITNEWS();
                        }
                    }
                } else {
                    cacheITADNEWS();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call inflates the overlay into the window and creates the worker; every call then
     * recycles the old ad and loads a new one. Returns early without an id, activity or context.
     */
    private void cacheITADNEWS() {
        if (TextUtils.isEmpty(mMiAdItId) || "****".equals(mMiAdItId)) {
            return;
        }
        try {
            if (mItAd == null) {
                if (mAct == null || mContext == null) {
                    return;
                }
                intersitalView = LayoutInflater.from(mContext).inflate(R.layout.intersitalview, null);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                mAct.getWindow().addContentView(intersitalView, lp);
                intersital = (ViewGroup) intersitalView.findViewById(R.id.container);
                intersitialListener = new IntersitialListener();
                mItAd = AdWorkerFactory.getAdWorker(mContext, intersital, intersitialListener, AdType.AD_STANDARD_NEWSFEED);
            }
            try {
                // If recycle throws, the load is skipped too; either failure is only printed.
                mItAd.recycle();
                mItAd.load(mMiAdItId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the overlay, then under Unity sends a code chosen by isRewardedVideo; the background
     * is refreshed from the new isshowIT afterwards.
     */
    private void showITNEWS() {
        if (intersital != null) {
            intersital.setVisibility(View.VISIBLE);
            intersitalView.setVisibility(View.VISIBLE);
            isshowIT = true;
            if (wj.utils.WJUtils.activityInterface.isUnity()) {
                if (isRewardedVideo) {
                    wj.utils.WJUtils.call_cpp_back(0, "", 119);
                } else {
                    wj.utils.WJUtils.call_cpp_back(0, "", 54);
                }
            }
        }
        addBackResource();
    }

    /**
     * The Unity codes depend on isInterstitialReady at this moment: after a normal dismiss it is
     * still true from the load, so the two-call branch runs.
     */
    private void hideITNEWS() {
        if (intersital != null) {
            intersital.setVisibility(View.GONE);
            intersitalView.setVisibility(View.GONE);
            isshowIT = false;
            if (wj.utils.WJUtils.activityInterface.isUnity()) {
                if (isInterstitialReady)
                {
                    wj.utils.WJUtils.call_cpp_back(1, "", 53);
                    wj.utils.WJUtils.call_cpp_back(0, "", 55);
                }
                else
                {
                    wj.utils.WJUtils.call_cpp_back(0, "", 120);
                }
            }
        }
        addBackResource();
    }

    private void addBackResource() {
        if (isshowIT) {
            intersitalView.setBackgroundResource(R.color.tran);
        } else {
            intersitalView.setBackgroundResource(R.color.transparent);
        }
    }

    /**
     * Creates the worker once on the decor view and loads on every call; the listener reloads
     * after each dismiss so a fallback stays cached.
     */
    private void cacheSDKITAD() {

        if (TextUtils.isEmpty(mMiSdkAdItId) || "****".equals(mMiSdkAdItId)) {
            return;
        }

        try {
            if (mSdkItAd== null && mAct != null && mContext != null) {
                mSdkItAd = AdWorkerFactory.getAdWorker(mContext, (ViewGroup) mAct.getWindow().getDecorView(), new MimoAdListener() {
                    @Override
                    public void onStimulateSuccess() {
                    }

                    @Override
                    public void onAdPresent() {
                        if (mAdCallBack != null) {
                            mAdCallBack.onInsertShow();
                        }
                    }

                    @Override
                    public void onAdClick() {
                        if (wj.utils.WJUtils.activityInterface.isUnity()) {
                            if (isRewardedVideo) {
                                wj.utils.WJUtils.call_cpp_back(0, "3", 122);
                            } else {
                                wj.utils.WJUtils.call_cpp_back(0, "2", 122);
                            }
                        }
                    }

                    @Override
                    public void onAdDismissed() {
                        if (mAdCallBack != null) {
                            mAdCallBack.onInsertClose();
                        }
                        cacheSDKITAD();

                    }

                    @Override
                    public void onAdFailed(String s) {
                        WJLog.LOGE("interstitial sdk ad fail ：" + s);
                        if (mAdCallBack != null) {
                            mAdCallBack.onInsertError();
                        }

                    }

                    @Override
                    public void onAdLoaded(int i) {
                        WJLog.LOGE("interstitial sdk ad loaded ：" + i);
                        if (mAdCallBack != null) {
                            mAdCallBack.onInsertReady();
                        }
                    }
                }, AdType.AD_INTERSTITIAL);
            }
            if (mSdkItAd != null) {
                mSdkItAd.load(mMiSdkAdItId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Listener for mItAd: shows the overlay when a load arrives, hides it on dismiss and falls
     * back to the SDK interstitial on failure.
     */
    public class IntersitialListener implements MimoAdListener {

        @Override
        public void onStimulateSuccess() {
        }

        @Override
        public void onAdPresent() {

            if (mAdCallBack != null) {
                mAdCallBack.onInsertShow();
                // Set here only when a callback is registered; onAdLoaded sets it in every case.
                isInterstitialReady = true;
            }
        }

        @Override
        public void onAdClick() {
            if (wj.utils.WJUtils.activityInterface.isUnity()) {
                if (isRewardedVideo) {
                    wj.utils.WJUtils.call_cpp_back(0, "3", 122);
                } else {
                    wj.utils.WJUtils.call_cpp_back(0, "2", 122);
                }
            }
        }

        /**
         * hideITNEWS runs first, so it still sees isInterstitialReady from the last load.
         */
        @Override
        public void onAdDismissed() {
            hideITNEWS();
            if (mAdCallBack != null) {
                mAdCallBack.onInsertClose();
            }
            //关闭后只预加载，下次 showITAD 时再展示
            isPreloadIT = true;
            cacheITADNEWS();

        }

        /**
         * Clearing the flag first stops showITAD from attaching a failed ad; then the cached SDK
         * interstitial is shown, or one is requested if none is ready.
         */
        @Override
        public void onAdFailed(String s) {
            WJLog.LOGE("News Interstitial AD is Failed：" + s);
            isInterstitialReady = false;
            /**
             *时机：在News插屏广告加载失败时展示SDK插屏广告；
             * */
            try {
                if (MimoSdk.isSdkReady()) {
                    if (mSdkItAd != null && mSdkItAd.isReady()) {
                        mSdkItAd.show();
                    } else {
                        cacheSDKITAD();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mAdCallBack != null) {
                mAdCallBack.onInsertError();
            }

        }

        /**
         * When isPreloadIT is false (a load from showITAD or onCreart), the ad is shown at once.
         * When it is true (the reload after a dismiss), the flag is consumed and the ad waits for
         * the next showITAD.
         */
        @Override
        public void onAdLoaded(int i) {
            WJLog.LOGE("News Interstitial AD: Loaded" + i);
            isInterstitialReady = true;
            if (isPreloadIT) {
                isPreloadIT = false;
            } else {
                showITNEWS();
            }
            if (mAdCallBack != null) {
                mAdCallBack.onInsertReady();
            }
        }
    }


    /**
     * A loaded banner hidden by hideBNAD returns false, as does one not yet presented.
     */
    public boolean BNADIsShown() {
        return mContainer != null && mContainer.getVisibility() == View.VISIBLE && mBannerShown;
    }

    /**
     * 横幅广告默认宽高 360:54
     *
     * @return "{宽,高}"
     */
    String getBNADSizeJson() {
        // A size of 0, whether unset or measured as 0 in onAdPresent, falls back to the dp
        // default; e.g. if dip2px gives 1080 and 162, the result is "{1080,162}".
        if (mBannerWidth == 0) {
            mBannerWidth = wj.utils.WJUtils.dip2px(mContext, BANNER_WIDTH_DEFAULT);
        }
        if (mBannerHight == 0) {
            mBannerHight = wj.utils.WJUtils.dip2px(mContext, BANNER_HIGHT_DEFAULT);
        }
        return "{" + mBannerWidth + "," + mBannerHight + "}";
    }


    /**
     * The first call loads the banner with the container GONE, and later calls show it. index
     * grows even when the id is off or the SDK is not ready, so the hidden first load happens only
     * if call 1 gets through. args needs five integer comma fields, or transBNADParams throws out
     * of here.
     */
    public void showBNAD(String args) {
        index++;
        WJLog.LOGE("INDEX==" + index);
        if (!TextUtils.isEmpty(mMiAdBnId) && !"****".equals(mMiAdBnId) && MimoSdk.isSdkReady()) {
            createBNAD(mMiAdBnId, transBNADParams(args));
            //首次调用只加载，不显示
            if (index == 1) {
                mContainer.setVisibility(View.GONE);
            } else {
                mContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only hides the container; the worker and ad stay for the next showBNAD.
     */
    public void hideBNAD() {
        if (mContainer != null && mContainer.getVisibility() == View.VISIBLE) {
            mContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Recycles the worker, detaches the container and nulls both so createBNAD builds afresh;
     * mBannerShown is cleared even when no banner exists.
     */
    public void destoryBNAD() {
        mBannerShown = false;
        try {
            if (mBnAd != null) {
                mBnAd.recycle();
                if (mRootViewGroup != null) {
                    mRootViewGroup.removeView(mContainer);
                }
                mBnAd = null;
                mContainer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * An existing banner only gets new layout params and, if not on screen, a reload. Otherwise a
     * container and worker are built, and the container is added to the root before loading.
     */
    private void createBNAD(final String bannerID, RelativeLayout.LayoutParams params) {
        try {

            if (mBnAd != null && mContainer != null) {
                mContainer.setLayoutParams(params);
                if (!mBannerShown) {
                    try {
                        mBnAd.loadAndShow(bannerID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                mContainer = new FrameLayout(mContext);
                mContainer.setLayoutParams(params);
                mContainer.setClickable(true);
                mBnAd = AdWorkerFactory.getAdWorker(mContext, mContainer, new MimoAdListener() {
                    @Override
                    public void onStimulateSuccess() {

                    }

                    @Override
                    public void onAdPresent() {
                        mBannerShown = true;
                        if (mAdCallBack != null) {
                            mAdCallBack.onBannerShow();
                        }
                        // Feeds getBNADSizeJson; an unmeasured 0 there falls back to the defaults.
                        mBannerWidth = mContainer.getMeasuredWidth();
                        mBannerHight = mContainer.getMeasuredHeight();
                        // The first-call rule again: while index is 1, the banner is hidden even
                        // after presenting.
                        if (index == 1) {
                            MiADImplement.this.hideBNAD();
                        }
                    }

                    @Override
                    public void onAdClick() {
                        if (wj.utils.WJUtils.activityInterface.isUnity()) {
                            wj.utils.WJUtils.call_cpp_back(0, "1", 122);
                        }
                    }

                    @Override
                    public void onAdDismissed() {
                        mBannerShown = false;
                        if (mAdCallBack != null) {
                            mAdCallBack.onBannerClose();
                        }
                    }

                    @Override
                    public void onAdFailed(String s) {
                        WJLog.LOGE("banner failed :" + s);
                        mBannerShown = false;
                        if (mAdCallBack != null) {
                            mAdCallBack.onBannerError();
                        }
                    }

                    @Override
                    public void onAdLoaded(int i) {
                        WJLog.LOGE("banner loaded  :" + i);
                        if (mAdCallBack != null) {
                            mAdCallBack.onBannerReady();
                        }
                    }
                }, AdType.AD_BANNER);
                if (mRootViewGroup != null) {
                    mRootViewGroup.addView(mContainer);
                }
                try {
                    mBnAd.loadAndShow(bannerID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            WJLog.LOGE("createBNAD Error:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Reads fields 1 to 4 as x, y, w and h. Width is MATCH_PARENT unless w=0, height is
     * WRAP_CONTENT unless h=-1, vertical placement is bottom unless y=-1, and horizontal placement
     * is left unless x=-2. Example ",0,0,5,-1": left, bottom, full width and full height.
     */
    private RelativeLayout.LayoutParams transBNADParams(String param) {
        WJLog.LOGD("show banner" + param);
        String[] values = param.split(",");
        int x = Integer.parseInt(values[1]);
        int y = Integer.parseInt(values[2]);
        int w = Integer.parseInt(values[3]);
        int h = Integer.parseInt(values[4]);

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (w == AD_WIDTH_AUTO) {
            width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if (h == AD_WIDTH_FULLSCREEN) {
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        int postop = RelativeLayout.ALIGN_PARENT_BOTTOM;
        if (y == AD_POS_Y_TOP) {
            postop = RelativeLayout.ALIGN_PARENT_TOP;
        }

        int posX = RelativeLayout.ALIGN_PARENT_LEFT;
        if (x == AD_POS_X_CENTER) {
            posX = RelativeLayout.CENTER_HORIZONTAL;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(postop);
        params.addRule(posX);
        return params;
    }

    /**
     * The listener clears mFloatAdIsLoading on present, failure and load so showFloatAd can
     * request again. With no activity, the exception is caught and mFloatAd stays null.
     */
    public void createFloatAd() {
        try {
            mFloatAd = AdWorkerFactory.getAdWorker(mAct,(ViewGroup) mAct.getWindow().getDecorView(), new MimoAdListener() {
                @Override
                public void onAdPresent() {
                    mFloatAdIsLoading = false;
                    mFloatAdShown = true;
                }

                @Override
                public void onAdClick() {

                }

                @Override
                public void onAdDismissed() {
                    mFloatAdShown = false;
                }

                @Override
                public void onAdFailed(String s) {
                    mFloatAdIsLoading = false;
                    Log.e(TAG, "float load failed");
                }

                @Override
                public void onAdLoaded(int i) {
                    mFloatAdIsLoading = false;
                    Log.d(TAG, "float load success" + i);
                }

                @Override
                public void onStimulateSuccess() {

                }
            }, AdType.AD_FLOAT_AD);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean ismFloatAdShown() {
        return mFloatAdShown;
    }

    /**
     * Creates the worker on first use; the flag is set before loadAndShow, so calls made while a
     * request is pending only log.
     */
    public void showFloatAd() {
        try {
            if (TextUtils.isEmpty(mMiAdFloatId) || "****".equals(mMiAdFloatId)) {
                Log.e(TAG, "show floatAd failed, key is null");
                return;
            }
            if (MimoSdk.isSdkReady()) {
                if (mFloatAd == null) {
                    createFloatAd();
                }
                if (!mFloatAdIsLoading) {
                    mFloatAdIsLoading = true;
                    mFloatAd.loadAndShow(mMiAdFloatId);
                } else {
                    Log.d(TAG, "show floatAd,is loading ad data, wait...");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
