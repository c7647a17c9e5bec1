/*
 * Keeps one Mimo interstitial ad preloaded for an activity. createInt builds the worker on the
 * window's decor view and starts the first load; showInt shows the ad only when the SDK has
 * reported it loaded and the worker is ready, and otherwise asks for another load and returns
 * false. The listener callbacks drive intLoadSuc and request a reload after each dismissal.
 */
package com.utils.xiaomi;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

import wj.utils.WJLog;

public class MiInterstitialAd implements MimoAdListener {

    private IAdWorker intAdWorker;
    /**
     * Set true on load or presentation and false on failure; dismissal leaves it true, so showInt
     * also checks the worker's own readiness.
     */
    private boolean intLoadSuc;

    public boolean isIntLoadSuc() {
        return intLoadSuc;
    }

    public void setIntLoadSuc(boolean intLoadSuc) {
        this.intLoadSuc = intLoadSuc;
    }

    private String intId;
    private Activity activity;

    /**
     * The id and activity are stored first; an empty id or the literal "****" then throws before a
     * new worker exists, leaving the previous one in place.
     */
    void createInt(Activity act, String intId) throws Exception {
        this.intId = intId;
        activity = act;
        if (TextUtils.isEmpty(intId) || "****".equals(intId)) {
            throw new Exception("checking ad id");
        }

        intAdWorker = AdWorkerFactory.getAdWorker(
                act, (ViewGroup) act.getWindow().getDecorView(), this, AdType.AD_INTERSTITIAL);

        preLoadInt();
    }

    /**
     * Errors are only logged, and nothing loads while the SDK is not ready, so the ad stays
     * unavailable until a later call.
     */
    private void preLoadInt() {
        try {
            if (MimoSdk.isSdkReady()) {
                intAdWorker.load(intId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only after show is called. An unset flag or a worker that is not ready requests
     * a new load, while an exception is only logged; both return false.
     */
    boolean showInt() {
        if (isIntLoadSuc()) {
            try {
                if (intAdWorker.isReady()) {
                    intAdWorker.show();
                    return true;
                } else {
                    preLoadInt();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            preLoadInt();
        }

        return false;
    }

    void destroyInt() throws Exception {
        if (intAdWorker != null) {
            intAdWorker.recycle();
        }
    }

    @Override
    public void onAdPresent() {
        WJLog.LOGD("int onAdPresent:");
        setIntLoadSuc(true);
    }

    @Override
    public void onAdClick() {

    }

    @Override
    public void onAdDismissed() {
        WJLog.LOGD("int onAdDismissed:");
        // Requests the next ad as soon as one closes, so a later showInt can succeed.
        preLoadInt();
    }

    @Override
    public void onAdFailed(String s) {
        WJLog.LOGD("int onAdFailed:" + s);
        setIntLoadSuc(false);
    }

    @Override
    public void onAdLoaded(int i) {
        WJLog.LOGD("int onAdLoaded:" + i);
        setIntLoadSuc(true);
    }

    @Override
    public void onStimulateSuccess() {

    }
}
