/*
 * Stand-in for the Xiaomi ads SDK's ad workers (what AdWorkerFactory.getAdWorker returns): every ad is a
 * blank View whose tag is its AdType and whose content description is the type's name. All work runs on
 * the main looper (posted), listener calls included. Before MimoSdk is ready load / show answer
 * onAdFailed("sdk not ready"); an empty ad id or a test no-fill type answers onAdFailed("no fill").
 * load -> onAdLoaded(1), ready; show (when ready) -> the view in the container, onAdPresent;
 * loadAndShow = both. Splash, interstitial and news-feed ads go away (view removed, onAdDismissed)
 * DISMISS_MS after presenting or when their view is clicked (after onAdClick); banner and float ads stay
 * until recycle(), which removes the view without onAdDismissed. Float ads are FLOAT_DP square, placed
 * with FloatAd's gravity.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

final class BlankAdWorker implements IAdWorker {

    static final long DISMISS_MS = 3000;
    private static final int FLOAT_DP = 64;

    private final Context context;
    private final ViewGroup container;
    private final MimoAdListener listener;
    private final AdType type;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissTask = this::dismiss;
    private boolean ready;
    private View adView;

    BlankAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
        this.context = context;
        this.container = container;
        this.listener = listener;
        this.type = type;
    }

    @Override
    public void load(final String adId) {
        handler.post(() -> fetch(adId));
    }

    @Override
    public void loadAndShow(final String adId) {
        handler.post(() -> {
            if (fetch(adId)) {
                present();
            }
        });
    }

    @Override
    public void show() {
        handler.post(() -> {
            if (!MimoSdk.isSdkReady()) {
                listener.onAdFailed("sdk not ready");
            } else if (!ready) {
                listener.onAdFailed("ad not loaded");
            } else {
                present();
            }
        });
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void recycle() {
        handler.removeCallbacksAndMessages(null);
        ready = false;
        removeView();
    }

    @Override
    public View updateAdView(Object data, int index) throws Exception {
        if (!ready) {
            throw new Exception("ad not loaded");
        }
        ready = false;
        removeView();
        adView = blankView();
        handler.post(this::presented);
        return adView;
    }

    private boolean fetch(String adId) {
        if (!MimoSdk.isSdkReady()) {
            listener.onAdFailed("sdk not ready");
            return false;
        }
        if (TextUtils.isEmpty(adId) || AdWorkerFactory.noFill.contains(type)) {
            listener.onAdFailed("no fill");
            return false;
        }
        ready = true;
        listener.onAdLoaded(1);
        return true;
    }

    private void present() {
        ready = false;
        removeView();
        adView = blankView();
        if (type == AdType.AD_FLOAT_AD) {
            int size = Math.round(FLOAT_DP * context.getResources().getDisplayMetrics().density);
            container.addView(adView, new FrameLayout.LayoutParams(size, size, FloatAd.gravity));
        } else {
            container.addView(adView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        presented();
    }

    private void presented() {
        listener.onAdPresent();
        if (goesAway()) {
            handler.postDelayed(dismissTask, DISMISS_MS);
        }
    }

    private boolean goesAway() {
        return type != AdType.AD_BANNER && type != AdType.AD_FLOAT_AD;
    }

    private View blankView() {
        View view = new View(context);
        view.setTag(type);
        view.setContentDescription(type.name());
        view.setOnClickListener(v -> {
            listener.onAdClick();
            if (goesAway()) {
                dismiss();
            }
        });
        return view;
    }

    private void dismiss() {
        handler.removeCallbacks(dismissTask);
        if (removeView()) {
            listener.onAdDismissed();
        }
    }

    private boolean removeView() {
        View view = adView;
        adView = null;
        if (view == null) {
            return false;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return true;
    }
}
