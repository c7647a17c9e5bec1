/*
 * Shows one banner with its own close icon. createBanner inflates a hidden layout into the given
 * root, makes the close icon hide it, and creates the banner worker with this object as listener.
 * showBan then starts a single load and, once a listener callback has set banLoadSuc, places the
 * banner 500x54 dp at the top or bottom, centred, and makes it visible. A failure clears both
 * flags so the next showBan loads again.
 */
package com.utils.xiaomi;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvabex.utils.ConvertUtils;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

import wj.utils.WJLog;

public class MiBannerAd implements MimoAdListener {

    private FrameLayout ban_fm_container;
    private String banId;
    private IAdWorker banAdWorker;
    private ImageView closeBan;
    /**
     * Set once showBan starts a load, so later calls do not reload; onAdFailed clears it.
     */
    boolean firstLoad;
    private RelativeLayout bannerView;
    private Activity activity;
    private ViewGroup banRootView;
    private boolean banLoadSuc;//广告加载

    public boolean isBanLoadSuc() {
        return banLoadSuc;
    }

    public void setBanLoadSuc(boolean banLoadSuc) {
        this.banLoadSuc = banLoadSuc;
    }

    /**
     * The view is added before the id check, so an empty or "****" id throws with the invisible
     * banner already attached and no worker created.
     */
    void createBanner(Activity act, ViewGroup viewGroup, String banId) throws Exception {
        banRootView = viewGroup;
        activity = act;
        this.banId = banId;
        RelativeLayout.LayoutParams bannerViewParam = new RelativeLayout.LayoutParams(ConvertUtils.dip2px(500.0F), ConvertUtils.dip2px(54.0F));
        bannerView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.banner_view, null);
        ban_fm_container = (FrameLayout) bannerView.findViewById(R.id.fm_ban_container);
        // Stays hidden until showBan finds a successful load.
        bannerView.setVisibility(View.INVISIBLE);
        banRootView.addView(bannerView, bannerViewParam);

        closeBan = (ImageView) bannerView.findViewById(R.id.im_ban_ad_close);// 关闭iconid
        closeBan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideBan();
            }
        });

        if (TextUtils.isEmpty(banId) || "****".equals(banId)) {
            throw new Exception("check banner id");
        }
        banAdWorker = AdWorkerFactory.getAdWorker(activity, ban_fm_container, this, AdType.AD_BANNER);
    }

    /**
     * Visibility changes only if banLoadSuc is already true when this is called, so an ad that
     * loads later stays hidden until the next call. Field 2 of param picks the side: ",-2,-1" puts
     * the banner at the top with the close icon at its bottom-right, and any other value puts it
     * at the bottom with the icon at its top-right. param needs at least three comma fields.
     */
    void showBan(String param) {
        if (!firstLoad && MimoSdk.isSdkReady()) {
            try {
                banAdWorker.loadAndShow(banId);
                firstLoad = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isBanLoadSuc()) {
            if (bannerView != null) {
                RelativeLayout.LayoutParams bannerViewParam = new RelativeLayout.LayoutParams(ConvertUtils.dip2px(500.0F), ConvertUtils.dip2px(54.0F));
                bannerViewParam.addRule(("-1".equals(param.split(",")[2]) ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM));
                bannerViewParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                bannerView.setLayoutParams(bannerViewParam);

                RelativeLayout.LayoutParams closeViewParam = new RelativeLayout.LayoutParams(ConvertUtils.dip2px(20.0F), ConvertUtils.dip2px(20.0F));
                closeViewParam.addRule(("-1".equals(param.split(",")[2]) ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP));
                closeViewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                closeBan.setLayoutParams(closeViewParam);
                bannerView.setVisibility(View.VISIBLE);
            }
        }
    }

    void hideBan() {
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Releases the ad only; the inflated views stay in the root.
     */
    void destroyBan() {
        if (banAdWorker != null) {
            try {
                banAdWorker.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs createBanner to have run, since bannerView is read without a null check.
     */
    boolean banIsShown() {
        return isBanLoadSuc() && bannerView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onAdPresent() {
        WJLog.LOGD(" banner onAdPresent :");
        setBanLoadSuc(true);
    }

    @Override
    public void onAdClick() {

    }

    @Override
    public void onAdDismissed() {

    }

    /**
     * Clearing firstLoad lets the next showBan try loadAndShow again.
     */
    @Override
    public void onAdFailed(String s) {
        WJLog.LOGD(" banner onAdFailed :" + s);
        setBanLoadSuc(false);
        firstLoad = false;
    }

    @Override
    public void onAdLoaded(int i) {
        WJLog.LOGD(" banner onAdLoaded :" + i);
        setBanLoadSuc(true);
    }

    @Override
    public void onStimulateSuccess() {

    }
}
