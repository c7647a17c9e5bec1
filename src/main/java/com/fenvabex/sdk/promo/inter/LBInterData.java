/*
 * Holds interstitial campaign data: a record id and a list of campaigns, each with app details and
 * images that have portrait and landscape variants. Campaigns can be found by id and sorted by
 * ascending priority. When new data replaces old, checkImageUrlCache matches images by id and
 * removes from NoHttp's cache store the old URL of any variant whose version changed. Each Image
 * owns a NoHttp bitmap request and a list of waiting callbacks. getBitmap queues the request
 * through LBInterDataCenter, and the response listener notifies every waiting callback once and
 * then clears the list.
 */
package com.fenvabex.sdk.promo.inter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.fenvabex.sdk.promo.Utils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LBInterData {
    /**
     * Only stored and returned here.
     */
    private String mRecordId;

    // Campaign List
    private List<InterstitialCampaignInfo> mInterstitialCampaignList = new ArrayList<InterstitialCampaignInfo>();

    public String getRecordId() {
        return mRecordId;
    }

    public void setRecordId(String recordId) {
        mRecordId = recordId;
    }

    /**
     * Returns the live list, so changes by a caller change this object's campaigns.
     */
    public List<InterstitialCampaignInfo> getInterstitialCampaignList() {
        return mInterstitialCampaignList;
    }

    /**
     * Returns the first campaign with that id, or null if there is none.
     */
    public InterstitialCampaignInfo findInterstitialCampaignById(int campaignId){
        Iterator<InterstitialCampaignInfo> iterator = mInterstitialCampaignList.iterator();
        while(iterator.hasNext()) {
            InterstitialCampaignInfo campaignInfo = iterator.next();
            if( campaignInfo.getCampaignId() == campaignId ) {
                return campaignInfo;
            }
        }

        return null;
    }

    /**
     * Uses compareTo, so lower priority values come first (1 before 5); Collections.sort is
     * stable, so equal priorities keep their order.
     */
    protected void sortInterstitialByPriority(){
        Collections.sort(mInterstitialCampaignList);
    }

    /**
     * Only images with the same id on both sides are compared, and only variants present on both;
     * the inner loop stops at the first old match.
     */
    protected void checkImageUrlCache(LBInterData oldData){
        List<InterstitialCampaignInfo.ImageInfo> newImageList = getAllImageList();
        List<InterstitialCampaignInfo.ImageInfo> oldImageList = oldData.getAllImageList();

        for( Iterator<InterstitialCampaignInfo.ImageInfo> newImageIterator = newImageList.iterator(); newImageIterator.hasNext();  ){
            InterstitialCampaignInfo.ImageInfo newImageInfo = newImageIterator.next();
            for( Iterator<InterstitialCampaignInfo.ImageInfo> oldImageIterator = oldImageList.iterator(); oldImageIterator.hasNext();  ){
                InterstitialCampaignInfo.ImageInfo oldImageInfo = oldImageIterator.next();
                if( oldImageInfo.getImageId() == newImageInfo.getImageId() ){
                    if( newImageInfo.getPortraitImage() != null && oldImageInfo.getPortraitImage() != null &&
                            newImageInfo.getPortraitImage().getImageVersion() != oldImageInfo.getPortraitImage().getImageVersion() ){
                        // Removes the old entry by its URL, so a changed image is not served from
                        // the old cache.
                        NoHttp.getInitializeConfig().getCacheStore().remove(oldImageInfo.getPortraitImage().getImageUrl());
                    }

                    if( newImageInfo.getLandscapeImage() != null && oldImageInfo.getLandscapeImage() != null &&
                            newImageInfo.getLandscapeImage().getImageVersion() != oldImageInfo.getLandscapeImage().getImageVersion() ){
                        NoHttp.getInitializeConfig().getCacheStore().remove(oldImageInfo.getLandscapeImage().getImageUrl());
                    }

                    break;
                }
            }
        }
    }

    /**
     * Flattens every campaign's images in campaign order; the ImageInfo objects are the same ones
     * the campaigns hold.
     */
    protected List<InterstitialCampaignInfo.ImageInfo> getAllImageList(){
        List<InterstitialCampaignInfo.ImageInfo> imageList = new ArrayList<>();
        Iterator<InterstitialCampaignInfo> cmpIterator = mInterstitialCampaignList.iterator();
        while(cmpIterator.hasNext()) {
            InterstitialCampaignInfo cmpInfo = cmpIterator.next();
            imageList.addAll(cmpInfo.getImageList());
        }

        return imageList;
    }

    public static class InterstitialCampaignInfo implements Comparable<InterstitialCampaignInfo>{
        private int mCampaignId;
        private int mCampaignPriority;
        private int mCampaignFrequency;  // minute unit
        private String mAppId;
        private String mAppName;
        private String mAppUrl;
        private String mPackageName;
        private String mActivityName;
        private boolean mUrlIsApk;
        private String mAppIdChannel;

        private List<ImageInfo> mImageList = new ArrayList<ImageInfo>();

        private long mWaitTime;

        @Override
        public int compareTo(InterstitialCampaignInfo another) {
            // Compares boxed values, which gives ascending priority without the overflow that
            // subtracting two ints could cause.
            return  (((Integer)getCampaignPriority()).compareTo(another.getCampaignPriority()));
        }

        public boolean isAppInstalled(Context context){
            // A null or empty package name counts as not installed, without asking the installer.
            if( mPackageName == null || mPackageName.length() == 0 )
                return false;

            return LBInterApkInstaller.isAppInstalled(mPackageName);
        }

        /**
         * Starts the exact activity set by setLaunchUrl; any exception, such as a missing activity
         * or null names, falls back to opening the app URL.
         */
        public void runApp(Activity activity){
            try{
                ComponentName componentName = new ComponentName(mPackageName, mActivityName);
                Intent intent = new Intent();
                intent.setComponent(componentName);
                activity.startActivity(intent);
            }catch (Exception ex){
                Utils.openURL(activity,getAppUrl());
            }
        }

        public void openAppUrl(Activity activity){
            Utils.openURL(activity,getAppUrl());
        }

        /**
         * "com.a|com.a.Main" sets the package to "com.a" and the activity to "com.a.Main"; input
         * with no "|" leaves both unchanged.
         */
        public void setLaunchUrl(String launchUrl){
            String[] values = launchUrl.split("\\|");
            if( values.length >= 2 ){
                mPackageName = values[0];
                mActivityName = values[1];
            }
        }

        // Campaign Id
        public int getCampaignId() {
            return mCampaignId;
        }

        public void setCampaignId(int campaignId) {
            mCampaignId = campaignId;
        }

        // Campaign Priority
        public int getCampaignPriority() {
            return mCampaignPriority;
        }

        public void setCampaignPriority(int campaignPriority) {
            mCampaignPriority = campaignPriority;
        }

        // Campaign Frequency
        public int getCampaignRrequency() {
            return mCampaignFrequency;
        }

        public long getCampaignFrequencyMillis() {
            // The 60L makes the product a long, so large minute values do not overflow int; 5
            // minutes gives 300000.
            return mCampaignFrequency * 60L * 1000;
        }

        public void setCampaignRrequency(int campaignFrequency) {
            mCampaignFrequency = campaignFrequency;
        }

        // App ID
        public String getAppId() {
            return mAppId;
        }

        /**
         * For "abc:ch-2" the channel becomes "abc" (text before the last ':') and the app id
         * "abc:ch" (text before the last '-'). A separator at position 0 is ignored, and a null or
         * empty id is stored as given in both fields.
         */
        public void setAppId(String appId) {
            mAppId = appId;
            mAppIdChannel = appId;
            if( appId != null && appId.length() > 0 ){
                int nPos = appId.lastIndexOf(':');
                if( nPos > 0 )
                    mAppIdChannel = appId.substring(0, nPos);

                nPos = appId.lastIndexOf('-');
                if( nPos > 0 )
                    mAppId = appId.substring(0, nPos);
            }
        }

        // App Name
        public String getAppName() {
            return mAppName;
        }

        public void setAppName(String appName) {
            mAppName = appName;
        }

        // App URL
        public String getAppUrl() {
            return mAppUrl;
        }

        public void setAppUrl(String appUrl) {
            mAppUrl = appUrl;
        }

        public boolean isUrlIsApk() {
            return mUrlIsApk;
        }

        public void setUrlIsApk(boolean urlIsApk) {
            mUrlIsApk = urlIsApk;
        }

        // Image List
        public List<ImageInfo> getImageList() {
            return mImageList;
        }

        public String getAppIdChannel() {
            return mAppIdChannel;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public String getActivityName() {
            return mActivityName;
        }

        protected long getWaitTime() {
            return mWaitTime;
        }

        protected void setWaitTime(long waitTime) {
            mWaitTime = waitTime;
        }

        public static class ImageInfo {
            private int mImageId;
            private int mShowCount;
            private int mImageShowPercentage;

            private Image mPortraitImage;
            private Image mLandscapeImage;

            public Image getImageByOrientation(Activity activity){
                // In landscape it prefers the landscape image and falls back to portrait, and in
                // portrait the reverse; it returns null only if both are null.
                return Utils.isLandscape(activity) ? (getLandscapeImage() != null ? getLandscapeImage() : getPortraitImage()) :
                        (getPortraitImage() != null ? getPortraitImage() : getLandscapeImage()) ;
            }

            protected int getShowCount() {
                return mShowCount;
            }

            protected void setShowCount(int showCount) {
                mShowCount = showCount;
            }

            public int getImageId() {
                return mImageId;
            }

            public void setImageId(int imageId) {
                mImageId = imageId;
            }

            public int getImageShowPercentage() {
                return mImageShowPercentage;
            }

            public float getImageShowPercentageFloat() {
                // 25 becomes 0.25f.
                return mImageShowPercentage / 100.0f;
            }

            public void setImageShowPercentage(int imageShowPercentage) {
                mImageShowPercentage = imageShowPercentage;
            }


            public Image getPortraitImage() {
                return mPortraitImage;
            }

            public void setPortraitImage(Image portraitImage) {
                this.mPortraitImage = portraitImage;
            }

            public Image getLandscapeImage() {
                return mLandscapeImage;
            }

            public void setLandscapeImage(Image landscapeImage) {
                this.mLandscapeImage = landscapeImage;
            }

            public static class Image {
                private String mImageUrl;
                private int mImageVersion;
                private List<CallbackInfo> mCallbackList = new ArrayList<CallbackInfo>();

                private Request<Bitmap> mRequest;

                private OnResponseListener<Bitmap> mResponseListener = new OnResponseListener<Bitmap>(){
                    @Override
                    public void onStart(int what) {

                    }

                    @Override
                    public void onSucceed(int what, Response<Bitmap> response) {
                        int nResponseCode = response.getHeaders().getResponseCode();
                        // Only status 200 counts as success; any other code sent to onSucceed
                        // reports failure to every callback.
                        if( nResponseCode == 200 ){
                            Bitmap bitmap = response.get();
                            boolean isFromCache = response.isFromCache();

                            // If response is an image
                            if (bitmap != null) {
                                Utils.logDebug("LBPromo cache image Successful. ");
                                for (CallbackInfo callbackInfo : mCallbackList) {
                                    callbackInfo.mCallback.onCompleted(Image.this, bitmap, isFromCache, callbackInfo.mUserObject);
                                }
                            } else {
                                Utils.logDebug("LBPromo cache image failed. Empty BitMap Response.");
                                for (CallbackInfo callbackInfo : mCallbackList) {
                                    callbackInfo.mCallback.onFailed(Image.this,callbackInfo.mUserObject);
                                }
                            }
                        } else {
                            Utils.logDebug("LBPromo cache image failed. Response Code : " + nResponseCode);
                            for (CallbackInfo callbackInfo : mCallbackList) {
                                callbackInfo.mCallback.onFailed(Image.this,callbackInfo.mUserObject);
                            }
                        }

                        // Clearing after notifying makes each callback fire once; a later
                        // getBitmap must register again.
                        mCallbackList.clear();
                    }

                    @Override
                    public void onFailed(int what, Response<Bitmap> response) {
                        Utils.logDebug("LBPromo cache image failed. " + what);
                        for (CallbackInfo callbackInfo : mCallbackList) {
                            callbackInfo.mCallback.onFailed(Image.this,callbackInfo.mUserObject);
                        }
                        mCallbackList.clear();
                    }

                    @Override
                    public void onFinish(int what) {

                    }
                };

                /**
                 * This constructor creates no request; one is created only through setImageUrl.
                 */
                public Image(){
                    mImageUrl = "";
                    mImageVersion = 0;
                }

                public Image(final String imageURL,final int imgVersion){
                   setImageUrl(imageURL);
                   mImageVersion = imgVersion;
                }

                public String getImageUrl() {
                    return mImageUrl;
                }

                public void setImageUrl(String imageUrl) {
                    // Each new URL replaces the request; NONE_CACHE_REQUEST_NETWORK makes it go to
                    // the network rather than read the cache.
                    mImageUrl = imageUrl;
                    mRequest = NoHttp.createImageRequest(mImageUrl);
                    mRequest.setCacheMode(CacheMode.NONE_CACHE_REQUEST_NETWORK);
                }

                /**
                 * A null callback still queues the load. Callbacks added by several calls all fire
                 * together on the first response.
                 */
                public void getBitmap(Callback callback,Object userObject){
                    if( callback != null ){
                        mCallbackList.add(new CallbackInfo(callback,userObject));
                    }
                    // The same request object and listener are queued each time, with "what" 0.
                    LBInterDataCenter.getInstance().addInterRequestQueue(0, mRequest, mResponseListener);
                }

                public int getImageVersion() {
                    return mImageVersion;
                }

                public void setImageVersion(int imageVersion) {
                    this.mImageVersion = imageVersion;
                }

                public interface Callback{
                    void onCompleted(Image image,Bitmap bitmap,boolean isFromCache,Object userObject);
                    void onFailed(Image image,Object userObject);
                }

                public static class CallbackInfo{
                    public Callback mCallback;
                    public Object mUserObject;

                    public CallbackInfo(Callback callback,Object userObj){
                        mCallback = callback;
                        mUserObject = userObj;
                    }
                }
            }
        }
    }
}
