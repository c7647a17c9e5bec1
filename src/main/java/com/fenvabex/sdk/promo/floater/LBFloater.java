/*
 * Schedules a promotional image that flies across the host activity's root layout at timed
 * intervals, fetching its data and image ahead of time. start() arms a Handler timer and begins a
 * POST for the ad record. A successful response fills LBFloaterData and triggers an image GET, and
 * that data's status decides what showFloater does when the timer fires. The remaining delay is
 * tracked so onPause and onResume can suspend and continue the timer. Hiding the floater, by click
 * or by the animation ending, requests the next ad and re-arms the timer with the default
 * interval; start must run first because it creates the Handler and the data holder.
 */
package com.fenvabex.sdk.promo.floater;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvabex.lbpromosdk.R;
import com.fenvabex.sdk.promo.DeviceIdTask;
import com.fenvabex.sdk.promo.LBPromo;
import com.fenvabex.sdk.promo.Utils;
import com.fenvabex.statistics.AdEventStatistics;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.ScreenUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LBFloater {
    private static final String sFloaterDataApi = "info/";

    private static final String FLOATER_RECORD_ID_KEY = "id";
    private static final String FLOATER_AD_ID_KEY = "advertisementId";
    private static final String FLOATER_IMAGE_KEY = "pic";
    private static final String FLOATER_LINK_KEY = "linkAddress";

    /**
     * With a value of 2, each request is tried at most twice: the first failure raises the count
     * to 1 and retries, and the second raises it to 2, which clears the data and resets the count.
     */
    private static final int MAX_RETRY_COUNT = 2;

    /**
     * Wall-clock millis when the current timer was posted; 0 means no countdown is being tracked,
     * so onPause skips its subtraction.
     */
    private long mFloaterTimerStart = 0;
    /**
     * Remaining delay in ms, reduced by onPause so onResume posts only what is left; showFloater
     * sets it to 0, which makes onResume fall back to the default interval.
     */
    private long mFloaterTimerDelay = 0;
    private long mFirstInterval;
    private long mDefaultInterval;

    /**
     * Set only by the timer runnable, so the image callback knows the timer already fired and can
     * display the floater as soon as the bitmap arrives.
     */
    private boolean mShouldShowFloater = false;

    /**
     * Consecutive failure counters, reset after a success or once MAX_RETRY_COUNT is reached.
     */
    private int mDataRetryCount = 0;
    private int mImageRetryCount = 0;

    private LBFloaterData mData;
    private Handler mHandler;
    private View mFloaterView;
    private ValueAnimator mFloaterAnimator = null;
    private LBPromo.LBFloaterEventListener mListener = null;

    public LBFloater(){}

    /**
     * Handler() binds to the calling thread's Looper, so call this on a thread that has one; every
     * timer post and removal later goes through this Handler.
     */
    public void start(long firstInterval, long defaultInterval) {
        mFirstInterval = firstInterval;
        mDefaultInterval = defaultInterval;
        mShouldShowFloater = false;

        mData = new LBFloaterData();

        mHandler = new Handler();

        // set to timer to add the floater after a certain amount of time has passed
        setNextPlannedFloater(mFirstInterval);

        // start to fetch the info needed to show the next floater
        cacheNextFloater();
    }

    /**
     * Example: a 30000 ms timer posted at T and paused at T+12000 leaves a delay of 18000, and
     * onResume posts exactly that.
     */
    public void onPause() {
        // keep track of pause time
        if (mFloaterTimerStart > 0 && mFloaterTimerDelay > 0) {
            long curTime = System.currentTimeMillis();
            mFloaterTimerDelay -= curTime - mFloaterTimerStart;
            mFloaterTimerStart = 0;
        }

        // remove the floater runnable
        mHandler.removeCallbacks(mFloaterRunnable);

        Utils.logDebug("Pause Floater Timer. ");
    }

    public void onResume() {
        if (mFloaterTimerDelay > 0) {
            // resume the delayed floater
            setNextPlannedFloater(mFloaterTimerDelay);
            Utils.logDebug("Resume Floater Timer. Remaining Delay : " + mFloaterTimerDelay);
        } else {
            // schedule a new floater after the default interval
            setNextPlannedFloater(mDefaultInterval);
        }
    }

    /**
     * Removing first keeps at most one runnable queued, and the start time and delay recorded here
     * are what onPause uses to compute the remainder.
     */
    public void setNextPlannedFloater(long interval) {
        mHandler.removeCallbacks(mFloaterRunnable);

        mHandler.postDelayed(mFloaterRunnable, interval);

        mFloaterTimerStart = System.currentTimeMillis();
        mFloaterTimerDelay = interval;
    }


    public void setListener(LBPromo.LBFloaterEventListener listener) {
        mListener = listener;
    }

    /**
     * Dispatches on mData.getStatus(): 0 refetches data, 1 fetches the image, and 2 displays. In
     * the first two cases nothing appears now, but mShouldShowFloater stays set, so the image
     * callback shows it once the bitmap loads.
     */
    public void showFloater() {
        if (mData == null || mData.getStatus() == 0) {
            cacheNextFloater();
        } else if (mData.getStatus() == 1) {
            cacheFloaterImage();
        } else {
            // Image is loaded, and the animation is started.
            if (mFloaterView == null) {
                // Inflate the normal floater.
                mFloaterView = LayoutInflater.from(LBPromo.getInstance().getActivity()).inflate(R.layout.lbpromo_floater_layout, LBPromo.getInstance().getRootLayout(), false);

                // add listener to the floater for open URL action
                ImageView floaterImage = (ImageView) mFloaterView.findViewById(R.id.lbpromo_floater_img);
                floaterImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The record id and link are read before hideFloater, because hideFloater
                        // calls cacheNextFloater, which clears mData.
                        sendFloaterEvent(2, mData.getRecordId());

                        if (mData.getFloaterAdURL() != null && mData.getFloaterAdURL().length() > 0) {
                            Utils.logDebug("Ads Clicked. Open URL : " + mData.getFloaterAdURL());
                            Utils.openURL(LBPromo.getInstance().getActivity(), mData.getFloaterAdURL());
                        }

                        hideFloater();

                        if (mListener != null) {
                            mListener.onFloaterClick();
                        }
                    }
                });
            }

            // Detaches any earlier attachment so the addView below does not fail on a view that
            // already has a parent.
            LBPromo.getInstance().getRootLayout().removeView(mFloaterView);

            // reset the delay timer, even if it wasn't finished. We are now ready to show an ad
            mFloaterTimerStart = 0;
            mFloaterTimerDelay = 0;

            ImageView floaterImage = (ImageView) mFloaterView.findViewById(R.id.lbpromo_floater_img);
            floaterImage.setImageBitmap(mData.getFloaterBitmap());

            final Point screenSize = ScreenUtils.getScreenMetrics(LBPromo.getInstance().getActivity());

            RelativeLayout.LayoutParams floaterParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Add to center left.
            floaterParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            floaterParam.addRule(RelativeLayout.CENTER_VERTICAL);

            mFloaterView.setLayoutParams(floaterParam);
            mFloaterView.setVisibility(View.VISIBLE);

            LBPromo.getInstance().getRootLayout().addView(mFloaterView);
            mFloaterView.bringToFront();

            boolean landscape = Utils.isLandscape(LBPromo.getInstance().getActivity());

            // Duration scales with screen width so the horizontal speed stays steady: a 1080 px
            // portrait width gives 3000 * 1080 / 384 = 8437 ms, and 1920 px in landscape gives
            // 2500 * 5 = 12500 ms.
            long duration = (long)((landscape ? 2500 : 3000) * (screenSize.x / 384.0f));

            // Number of full sine waves traced while crossing the screen.
            final int curveTimes = landscape ? 4 : 2;

            mFloaterAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            mFloaterAnimator.setDuration(duration);
            mFloaterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    // X goes from 0 to the screen width as value runs from 0 to 1, while Y swings
                    // within ±25 dp. With portrait curveTimes 2 and value 0.125, sin(0.5π) = 1
                    // puts the view at its highest offset.
                    float value = ((Float) animation.getAnimatedValue()).floatValue();

                    int maxY = ConvertUtils.dip2px(25.0f);

                    // Translate the position of the messages in our layout
                    if (mFloaterView != null) {
                        mFloaterView.setTranslationX(screenSize.x * value);
                        mFloaterView.setTranslationY((float)(maxY * Math.sin(curveTimes * value * 2.0f * Math.PI)));
                    }
                }
            });
            mFloaterAnimator.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {}
                public void onAnimationRepeat(Animator animation) {}
                public void onAnimationCancel(Animator animation) {}

                // Reaching the end hides the floater, which in turn schedules the next one after
                // the default interval.
                public void onAnimationEnd(Animator animation) {
                    hideFloater();
                }

            });
            mFloaterAnimator.start();

            // Type 1 is the show event in sendFloaterEvent.
            sendFloaterEvent(1, mData.getRecordId());

            if (mListener != null) {
                mListener.onFloaterShown();
            }

            Log.d("WJUtils", "Show Floater Ads. Advertisement Id : " + mData.getFloaterId() + ", Record Id : " + mData.getRecordId());
        }
    }

    /**
     * Does nothing when no floater is attached, so repeated calls are harmless.
     */
    public void hideFloater() {
        if (mFloaterView != null) {
            Utils.logDebug("Hide Floater.");

            // reset the view
            if (mFloaterAnimator != null) {
                // Listeners are removed before cancel() because ValueAnimator.cancel() also fires
                // onAnimationEnd, which would otherwise call hideFloater again.
                mFloaterAnimator.removeAllListeners();
                mFloaterAnimator.cancel();
                mFloaterAnimator = null;
            }

            mFloaterView.setVisibility(View.GONE);
            LBPromo.getInstance().getRootLayout().removeView(mFloaterView);
            mFloaterView = null;

            if (mListener != null) {
                mListener.onFloaterClosed();
            }

            // Start to load the data and image for the next floater.
            cacheNextFloater();

            mShouldShowFloater = false;
            setNextPlannedFloater(mDefaultInterval);
        }
    }

    // Send event to the server to record related behavior. eventType : 1 - Show, 2 - Click
    public void sendFloaterEvent(int eventType, String recordId) {
        // Any eventType other than 1 or 2 sends nothing.
        if (eventType == 1) {
            AdEventStatistics.floatAdEventStatistics(AdEventStatistics.AdEvent.EVENT_SHOW, recordId);
        } else if (eventType == 2) {
            AdEventStatistics.floatAdEventStatistics(AdEventStatistics.AdEvent.EVENT_CLICK, recordId);
        }
    }

    // Request the data for the next floater. This needs to be done ahead of time to give the image time to download
    private static final String sFloaterServer = "https://stat.promo-server.example/service/aaa/";
    /**
     * Clearing first drops getStatus to 0 until new data arrives. The device id comes back
     * asynchronously, and the request is built only inside that callback. If the id is null, no
     * request or retry is made, and the next timer firing starts a fetch again through
     * showFloater.
     */
    public void cacheNextFloater() {
        mData.clear();

        DeviceIdTask.create(LBPromo.getInstance().getActivity().getApplicationContext(),
                new DeviceIdTask.IDeviceIdCallback() {
                    public void onFinish(String deviceId) {
                        if (deviceId != null) {
                            String requestURL = sFloaterServer + sFloaterDataApi;
                            Request<String> request = NoHttp.createStringRequest(requestURL, RequestMethod.POST);

                            String requestParam = Utils.buildPromoAdRequestParamJson(LBPromo.getInstance().getActivity(), deviceId);

                            request.setDefineRequestBodyForJson(requestParam);
                            // Skips any cached response so each call asks the network for a new
                            // ad.
                            request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);

                            LBPromo.getInstance().getRequestQueue().add(0, request, mDataResponseListener);
                        } else {
                            Log.e("LBPromo", "get device id failed, request cancel.");
                        }
                    }

                }).start();
    }

    /**
     * After giving up, the data stays at status 0, so the next timer firing in showFloater begins
     * a fresh fetch.
     */
    public void retryDataRequest() {
        mDataRetryCount++;
        if (mDataRetryCount >= MAX_RETRY_COUNT) {
            mData.clear();
            mDataRetryCount = 0;
        } else {
            // Retry the data request.
            cacheNextFloater();
        }
    }

    private OnResponseListener<String> mDataResponseListener = new OnResponseListener<String>() {
        @Override
        public void onStart(int what) {

        }

        // Expects a JSON object with an int "act", where 0 is success, and an object "message". A
        // missing key or malformed body throws JSONException, which leads to a retry.
        @Override
        public void onSucceed(int what, Response<String> response) {
            Utils.logDebug("Floater Ads Get Data Http Success.");

            JSONObject dataJson = null;
            try {
                dataJson = new JSONObject(response.get());
                int serverCode =  dataJson.getInt("act");
                if (serverCode != 0) {
                    Utils.logDebug("Floater Data Server Error. Code : " + serverCode);

                    // Retry unless the server answered with code -1.
                    if (serverCode != -1) {
                        retryDataRequest();
                    }

                    return;
                }

                JSONObject infoJson = dataJson.getJSONObject("message");

                // Missing fields fall back to "" and 0; an empty record id or image URL keeps
                // getStatus at 0.
                String recordId = infoJson.optString(FLOATER_RECORD_ID_KEY, "");
                long floaterId = infoJson.optLong(FLOATER_AD_ID_KEY, 0);

                String floaterImageURL = infoJson.optString(FLOATER_IMAGE_KEY, "");
                String floaterAdURL = infoJson.optString(FLOATER_LINK_KEY, "");

                mData.setFloaterData(recordId, floaterId, floaterImageURL, floaterAdURL);

                // Load the floater image.
                cacheFloaterImage();

                // The retry counter is reset only after parsing has fully succeeded.
                mDataRetryCount = 0;
            } catch (JSONException e) {
                Utils.logDebug("Floater Data is not in valid Json format in repsonse");
                retryDataRequest();
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            Utils.logDebug("Floater Ads Get Data Http Failed. Response Code : " + response.getHeaders().getResponseCode() + ", Message : " + response.getException().getMessage());

            retryDataRequest();
        }

        @Override
        public void onFinish(int what) {

        }
    };

    public void cacheFloaterImage() {
        String requestURL = mData.getFloaterImageURL();
        Utils.logDebug("Image URL : " + requestURL);

        Request<Bitmap> imageRequest = NoHttp.createImageRequest(requestURL, RequestMethod.GET);
        imageRequest.setCacheMode(CacheMode.NONE_CACHE_REQUEST_NETWORK);

        LBPromo.getInstance().getRequestQueue().add(0, imageRequest, mImageResponseListener);
    }

    /**
     * Giving up clears all data, so the next attempt starts again from the data request instead of
     * the image.
     */
    public void retryImageRequest() {
        mImageRetryCount++;
        if (mImageRetryCount >= MAX_RETRY_COUNT) {
            mData.clear();
            mImageRetryCount = 0;
        } else {
            // Retry the image request.
            cacheFloaterImage();
        }
    }

    private OnResponseListener<Bitmap> mImageResponseListener = new OnResponseListener<Bitmap>() {

        @Override
        public void onStart(int what) {
        }

        // A non-null bitmap moves the status to 2. If the timer has already fired, the floater is
        // shown right away instead of waiting for the next interval.
        @Override
        public void onSucceed(int what, Response<Bitmap> response) {
            Bitmap bitmap = response.get();
            if (bitmap != null) {
                Utils.logDebug("Floater Ads Get Image Http Success.");
                mData.setBitmap(response.get());

                mImageRetryCount = 0;

                if (mShouldShowFloater) {
                    Utils.logDebug("Should Display Floater In Image Callback.");
                    showFloater();
                }
            } else {
                Utils.logDebug("Null Bitmap in Image Request.");
                retryImageRequest();
            }
        }

        @Override
        public void onFailed(int what, Response<Bitmap> response) {
            Utils.logDebug("Floater Ads Get Image Http Failed. Response Code : " + response.getHeaders().getResponseCode() + ", Message : " + response.getException().getMessage());

            retryImageRequest();
        }

        @Override
        public void onFinish(int what) {
        }
    };

    /**
     * Marks a display as due before trying it, so a show that is blocked waiting on data or the
     * image can still happen from the image callback.
     */
    private Runnable mFloaterRunnable = new Runnable() {
        public void run() {
            mShouldShowFloater = true;
            showFloater();
        }
    };
}
