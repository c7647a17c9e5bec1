/*
 * Wraps one Mimo floating ad for an activity: createFloat checks the id, builds an ad worker
 * attached to the window's decor view and pins the ad to the left edge, vertically centred, and
 * showFloat then loads and shows it in one step. The instance is also the SDK listener, so the
 * callbacks below keep floatLoadSuc in step with what the SDK reports.
 */
package com.utils.xiaomi;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.FloatAd;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

import wj.utils.WJLog;

public class MiFloatAd implements MimoAdListener {

    private IAdWorker floatAdWorker;
    /**
     * Set true when the SDK reports the ad on screen and false after a failure; a load alone does
     * not change it.
     */
    private boolean floatLoadSuc;
    private String floatId;

    public boolean isFloatLoadSuc() {
        return floatLoadSuc;
    }

    public void setFloatLoadSuc(boolean floatLoadSuc) {
        this.floatLoadSuc = floatLoadSuc;
    }

    /**
     * The id is stored before the check, so a rejected id still replaces the previous one; an
     * empty id or the literal "****" throws and no worker is made.
     */
    void createFloat(Activity act, String floatId) throws Exception {
        this.floatId = floatId;

        if (TextUtils.isEmpty(floatId) || "****".equals(floatId)) {
            throw new Exception("checking float id");
        }

        floatAdWorker = AdWorkerFactory.getAdWorker(
                act, (ViewGroup) act.getWindow().getDecorView(), this, AdType.AD_FLOAT_AD);
        FloatAd.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    /**
     * Must follow a successful createFloat, which creates the worker; when the SDK is not ready
     * the call does nothing and schedules no retry.
     */
    void showFloat() throws Exception {
        if (MimoSdk.isSdkReady()) {
            floatAdWorker.loadAndShow(floatId);
        }
    }

    @Override
    public void onAdPresent() {
        WJLog.LOGD("float onAdPresent:");
        setFloatLoadSuc(true);
    }

    @Override
    public void onAdClick() {
    }

    @Override
    public void onAdDismissed() {
        WJLog.LOGD("float onAdDismissed:");
    }

    @Override
    public void onAdFailed(String s) {
        WJLog.LOGD("float onAdFailed:" + s);
        setFloatLoadSuc(false);
    }

    @Override
    public void onStimulateSuccess() {

    }

    @Override
    public void onAdLoaded(int i) {
        WJLog.LOGD("float onAdLoaded:" + i);
    }
}
