/*
 * Connects Xiaomi banner, interstitial and float ads and in-app purchase to the game's numeric
 * action messages, on top of WJUtils. start() builds the three ad objects from manifest metadata
 * IDs. registerIap() must run before any purchase request, because miGameIAP is only assigned
 * there. onHandleMessage asks the superclass first, while onHandleRetStringMessage asks the
 * superclass only when its own switch yields no value. Interstitial requests try the LBPromo
 * interstitial first and fall back to the Mi one.
 */
package com.utils.xiaomi;

import android.os.Message;
import android.text.TextUtils;

import com.fenvabex.sdk.promo.LBPromo;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.DeviceUtils;

import wj.utils.WJLog;
import wj.utils.WJUtils;
import wj.utils.WJUtilsInterface;

public class WJUtilsMI extends WJUtils {

	private MiBannerAd miBannerAd;
	private MiInterstitialAd miInterstitialAd;
	private MiFloatAd miFloatAd;

	private GameIAP miGameIAP;

	@Override
	public void start(WJUtilsInterface activity) {
		super.start(activity);
		// Setup exceptions are printed and swallowed, so start still finishes; the banner and
		// interstitial paths null-check their fields before use.
		try {
			initMi();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initMi() throws Exception {

		String banId = AppInfoUtils.getMetaDataString("MI_BANNER_ID");
		miBannerAd = new MiBannerAd();
		miBannerAd.createBanner(getActivity(), getAbsLayout(), banId);

		String intId = AppInfoUtils.getMetaDataString("MI_SDK_INTERSTITIAL_ID");
		miInterstitialAd = new MiInterstitialAd();
		miInterstitialAd.createInt(getActivity(), intId);

		String floatId = AppInfoUtils.getMetaDataString("MI_FLOAT_ID");
		miFloatAd = new MiFloatAd();
		miFloatAd.createFloat(getActivity(), floatId);
		// The float ad is shown at once during setup rather than on a game request.
		miFloatAd.showFloat();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void extractObbFile() {
	}

	@Override
	public void registerNotification() {
	}

	@Override
	protected void onActivityCreate() {
	}

	@Override
	protected void onActivityStart() {
	}

	@Override
	protected void onActivityStop() {
	}

	@Override
	protected void onActivityPause() {
	}

	@Override
	protected void onActivityResume() {
	}

	@Override
	public void registerIap() {
		miGameIAP = new MiIAPImplement(getActivity());
		miGameIAP.initSDK();
	}

	@Override
	protected void requestIap(String productId) {
		// Relies on registerIap having run first; before that miGameIAP is null.
		miGameIAP.unRepeatPurchase(productId);
	}

	@Override
	protected boolean canExitGame() {
		return true;
	}

	private void showInterstitial(boolean isRew) {
		if (isRew) {
			WJLog.LOGE("Show Interstitial As Rewarded Video");
		} else {
			WJLog.LOGE("Show Interstitial. Try to");
		}
		// Rewarded requests skip the promo entirely. A shown promo ends the call without sending
		// any native callback.
		if(!isRew) {
			boolean showLbInt = LBPromo.getInstance().showInterstitial();
			if(showLbInt) {
				return;
			}
		}

		// Fall back to the Mi interstitial when the promo one was not shown
		if (showInterstitialAd()) {
			callbackCocos2d();
		}
	}

	private boolean showInterstitialAd() {
		if(miInterstitialAd != null){
			return miInterstitialAd.showInt();
		}
		return false;
	}

	@Override
	protected String getPlatformMoreGameUrl() {
		return "";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterIap();
	}

	@Override
	public String getStoreName() {
		return "XIAOMI";
	}

	@Override
	public String getPlatformName() {
		return "GooglePlay";
	}

	@Override
	public void unRegisterIap() {
		if (miGameIAP != null) {
			miGameIAP.onDestory();
		}
	}


	@Override
	protected boolean onHandleMessage(Message msg) {
		if (super.onHandleMessage(msg)) {
			return true;
		}

		// Every code that reaches a case counts as handled, including 19, 20, 21 and 25, which do
		// nothing; only the default case returns false.
		boolean isHandled = true;
		int actionType = msg.what;
		String param = msg.getData().getString("param");
		switch (actionType) {
			case 13: //隐藏banner广告
				if(miBannerAd != null){
					miBannerAd.hideBan();
				}
				break;
			case 12: {
				if(miBannerAd != null){
					miBannerAd.showBan(param);
				}
				break;
			}
			case 35:{
				if(miBannerAd != null){
					miBannerAd.destroyBan();
				}
				break;
			}
			case 31: {
				// Param "1" or "2" suppresses the interstitial, yet the message is still reported
				// as handled.
				if (!TextUtils.isEmpty(param)
						&& ("1".equals(param) || "2".equals(param))) {
					// 跳过展示 chartboost 首页
					WJLog.LOGD("skip chartboost home screen ad location");
					break;
				}
				showInterstitial(false);
                break;
			}
			case 51:
				showInterstitial(true);
				break;
			case 19:
			case 20:
			case 21:
			case 25:
				break;
			default:
				isHandled = false;
				break;
		}
		return isHandled;
	}

	@Override
	protected String onHandleRetStringMessage(int actionType, String param) {
		String returnValue = null;
		switch (actionType) {
			case 36:{
				if(miBannerAd != null){
					returnValue = miBannerAd.banIsShown()?"Y":"N";
				}
				break;
			}
			case 52://返回网络连通状态
				returnValue = isInternetConnected() ? "1" : "0";
				break;
			case 102: //返回adBanner的渲染宽度和高度
				if (miBannerAd != null) {
					// The size is a fixed 500 by 54 dp converted to pixels, written as "{w,h}"
					// whether or not the banner is showing.
					returnValue = "{" + ConvertUtils.dip2px(500.f) + "," + ConvertUtils.dip2px
							(54.f) + "}";
				}
				break;
			case 105: {
				returnValue = DeviceUtils.getDeviceIdV2();
				break;
			}
			case 57:
				if (miBannerAd != null) {
					returnValue = miBannerAd.banIsShown()?"Y":"N";
				}
				break;
			case 79:
				returnValue = "0";
				break;
			default:
				break;
		}
		// Null covers unknown codes and the banner cases when miBannerAd is null, so for example
		// 36 with no banner is answered by the superclass.
		if (returnValue == null) {
			returnValue = super.onHandleRetStringMessage(actionType, param);
		}
		return returnValue;
	}

	/**
	 * Sends three fixed result and code pairs to native code in this order. It runs only after the
	 * Mi interstitial reports it was shown.
	 */
	private void callbackCocos2d() {
		WJUtils.call_cpp_back(0, "", 54);
		WJUtils.call_cpp_back(1, "", 53);
		WJUtils.call_cpp_back(0, "", 55);
	}
}
