/*
 * Central singleton of the promo SDK. It holds the host activity, root layout, app id, channel and
 * a shared NoHttp request queue, and it drives the interstitial, floater, shortcut and external-ad
 * features. initSDK must run before the feature start methods. Until then startInterstitial,
 * startFloater and startShortcut do nothing, and after it each of them creates its feature object
 * once and reuses it. onPause and onResume forward the lifecycle to the interstitial and the
 * floater. releaseInstance tears down the features and stops the queue before dropping the
 * singleton, so the next getInstance returns an uninitialized object.
 */
package com.fenvabex.sdk.promo;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.fenvabex.sdk.promo.floater.LBFloater;
import com.fenvabex.sdk.promo.inter.LBInter;
import com.fenvabex.sdk.promo.shortcut.LBShortcut;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.cache.DiskCacheStore;
import com.yanzhenjie.nohttp.rest.RequestQueue;

public class LBPromo {

    /**
     * These are inner, non-static classes, so an instance needs an enclosing LBPromo, e.g.
     * LBPromo.getInstance().new LBInterEventListener(){...}. Override only the callbacks you need;
     * the others are empty.
     */
    public class LBInterEventListener{
        public void onInterstitialShown(){}
        public void onInterstitialClick(){}
        public void onInterstitialClose(){}
    }

    public class LBFloaterEventListener{
        public void onFloaterShown(){}
        public void onFloaterClick(){}
        public void onFloaterClosed(){}
    }

    /**
     * Stored in milliseconds: 1 * 60 * 1000 = 60000, and the default below is 180000.
     */
    private static final long FLOATER_FIRST_INTERVAL = 1 * 60 * 1000;    // 游戏进入后第一次显示浮窗的时间
    private static final long FLOATER_DEFAULT_INTERVAL = 3 * 60 * 1000;    // 默认显示间隔
    /**
     * Exposed through getPromoSDKVersion().
     */
    private static final int AD_SDK_VERSION = 2;

    /**
     * Name of the preference file that Utils.addSharedPreferencesInt reads and writes.
     */
    public static final String SP_TAG = "lbpromo_userdatas";

    private Activity mActivity;
    private String mAppId;
    private String mChannel;
    private RelativeLayout mRootLayout;

    private LBInter mInterstitial;
    private LBFloater mFloater;
    private LBShortcut mShortcut;
    private RequestQueue mRequestQueue;

    /**
     * Set at the start of initSDK so that repeated calls return early. Only a new instance,
     * created after releaseInstance, starts out false again.
     */
    private boolean mInited = false;

    private static LBPromo sInstance = null;
    /**
     * Created lazily with no locking, so the activity and queue live for as long as this static
     * reference does.
     */
    public static LBPromo getInstance(){
        if(sInstance == null)
            sInstance = new LBPromo();
        return sInstance;
    }
    public static boolean hasInstance(){
        return sInstance != null;
    }

    public static void releaseInstance(){
        if(sInstance != null){
            sInstance.release();
            // Clearing the field makes the next getInstance build a fresh instance, on which
            // initSDK can run again.
            sInstance = null;
        }
    }

    public boolean isInitialized(){
        return mInited;
    }

    public void initSDK(Activity activity, RelativeLayout rootLayout, String appId, String channel){
        if(mInited)
            return;

        mInited = true;
        mActivity = activity;
        mRootLayout = rootLayout;
        mAppId = appId;
        mChannel = channel;
        Utils.logDebug("LBPromo init.");
        // Resolves to the app's cache directory plus "/nohttp", where NoHttp keeps its disk cache.
        String cacheDir = activity.getApplication().getCacheDir().getAbsoluteFile() + "/nohttp";
        InitializationConfig config = InitializationConfig.newBuilder(activity.getApplication())
                .cacheStore(new DiskCacheStore(cacheDir))
                .connectionTimeout(30000)
                .readTimeout(30000)
                .build();
        // NoHttp is configured for the whole process with 30-second connect and read timeouts.
        NoHttp.initialize(config);
        // Empties the disk cache, so responses cached by earlier runs are dropped on every init.
        NoHttp.getInitializeConfig().getCacheStore().clear();
        // The argument 5 sets the queue's thread pool size. This queue is the one that features
        // fetch through getRequestQueue().
        mRequestQueue = NoHttp.newRequestQueue(5);
    }

    public static int getPromoSDKVersion(){
        return AD_SDK_VERSION;
    }

    public Activity getActivity(){
        return mActivity;
    }

    public RelativeLayout getRootLayout(){
        return mRootLayout;
    }
    public String getAppId(){ return mAppId;}
    public String getChannel(){return mChannel;}
    public RequestQueue getRequestQueue(){return mRequestQueue;}

    public void startInterstitial(){
        if(mInited){
            if(mInterstitial == null)
                mInterstitial = new LBInter();
            mInterstitial.start(mActivity);
        }
    }

    public void startExternalAd(){
        LBExternalAdSwitch.getInstance().start();
    }

    public void startFloater(){
        // Uses the default of one minute before the first floater and three minutes between later
        // ones.
        startFloater(FLOATER_FIRST_INTERVAL, FLOATER_DEFAULT_INTERVAL);
    }

    public void startFloater(long first, long def){
        if(mInited){
            if(mFloater == null)
                mFloater = new LBFloater();
            mFloater.start(first, def);
        }
    }

    public void startShortcut(){
        if(mInited){
            if(mShortcut == null)
                mShortcut = new LBShortcut();
            mShortcut.start();
        }
    }

    public void setDebugLog(boolean val){ Utils.setLogDebugEnabled(val); }

    /**
     * Has no effect before startInterstitial, because mInterstitial is still null until then, so
     * set the listener after starting the feature.
     */
    public void setInterEventListener(LBInterEventListener l){
        if(mInterstitial != null)
            mInterstitial.setListener(l);
    }

    /**
     * Like the interstitial listener, this only attaches after startFloater has created the
     * floater.
     */
    public void setFloaterEventListener(LBFloaterEventListener l){
        if(mFloater != null)
            mFloater.setListener(l);
    }

    private void release(){
        Utils.logDebug("LBPromo release.");
        if(mInterstitial != null)
            mInterstitial.release();
        // The floater is only paused here; no release call is made on it.
        if(mFloater != null)
            mFloater.onPause();
        if(mRequestQueue != null)
            mRequestQueue.stop();
    }

    public boolean hasInterstitial(){ return mInterstitial != null && mInterstitial.hasInterstitial(); }

    public boolean showInterstitial(){
        boolean result = false;
        // Returns false and logs a message when nothing is loaded, without calling into LBInter.
        if( mInterstitial != null && hasInterstitial() )
            result = mInterstitial.showInterstitial();
        else
            Utils.logDebug("LBPromo no interstitial to show.");
        return result;
    }

    public void onPause(){
        if(mInited){
            if(mInterstitial != null)
                mInterstitial.onPause();
            if(mFloater != null)
                mFloater.onPause();
        }
    }

    public void onResume(){
        if(mInited){
            if(mInterstitial != null)
                mInterstitial.onResume();
            if(mFloater != null)
                mFloater.onResume();
        }
    }

}
