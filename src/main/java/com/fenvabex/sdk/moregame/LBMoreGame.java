/*
 * Static entry point for a cross-promotion feature. init sets up the NoHttp client and the default
 * store URL once, then hands the activity, layout, ids and platform to Utils. The host app
 * forwards its lifecycle to onPause, onResume and onDestory. updateData builds a query URL for
 * LBMoreGameDataCenter. The show and hide methods drive LBMoreGameDialog and LBMoreGameButton with
 * the default URL that init chose, so they depend on init having run.
 */
package com.fenvabex.sdk.moregame;

import android.app.Activity;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.cache.DiskCacheStore;

import java.util.Locale;

import lb.moregame.LBMoreGameButton;
import lb.moregame.LBMoreGameData;
import lb.moregame.LBMoreGameDataCenter;
import lb.moregame.LBMoreGameDialog;
import lb.moregame.Utils;

public abstract class LBMoreGame {
	/**
	 * Set before the setup finishes, so a later init call skips the NoHttp setup and the default
	 * URL even if the first call threw.
	 */
	private static boolean isInited = false;
	public static void init(Activity activity, RelativeLayout absLayout, String appid, Platform platform, String channel) {
		if (!isInited) {
			isInited = true;
			// NoHttp.
			String targetFolder = activity.getApplication().getCacheDir().getAbsoluteFile() + "/nohttp";
			// The response cache lives under nohttp in the app cache directory, and both timeouts
			// are 30 000 ms.
			InitializationConfig config = InitializationConfig.newBuilder(activity.getApplication())
					// 设置缓存管理。
					.cacheStore(new DiskCacheStore(targetFolder)).connectionTimeout(30 * 1000)
					.readTimeout(30 * 1000).build();
			NoHttp.initialize(config);
			// A null platform leaves the default URL unset here.
			if (platform == Platform.GooglePlay) {
				Utils.setDefUrl("market://search?q=sampledev&c=apps");
			} else if (platform == Platform.Amazon) {
				Utils.setDefUrl("http://shortlink.example/sampledev");
			}
		}
		// Runs on every call, so a new activity or layout passed in after the first init replaces
		// the old one.
		Utils.init(activity, absLayout, appid, platform, channel);
	}

	public static void onDestory() {
		Utils.recyle();
	}

	public static void onPause() {
		// 在App暂停的时候回调。
		Utils.setAppPaused(true);
		// 隐藏通知Dialog。
		LBMoreGameData.hideNotificationDialog();
		// Only touches a button that already exists, so pausing never creates one.
		if (LBMoreGameButton.isInstanced()) {
			LBMoreGameButton.getInstance().hideOnPause();
		}
	}

	public static void onResume() {
		// 在应用Resume的时候。
		Utils.setAppPaused(false);
		if (LBMoreGameButton.isInstanced()) {
			LBMoreGameButton.getInstance().showOnResume();
		}
		// 检查是否需要打开MoreGameDialog。
		checkOpenMoreGameDialog();
	}

	private static void checkOpenMoreGameDialog() {
		Activity activity = Utils.getActivity();
		if (activity != null) {
			Intent intent = activity.getIntent();
			if (intent != null) {
				boolean openMoreGame = intent.getBooleanExtra("openMoreGame", false);
				if (openMoreGame) {
					// Clearing the intent stops the dialog from reopening on each later resume.
					Utils.getActivity().setIntent(null);
					LBMoreGameDialog.show(Utils.getDefUrl());
				}
			}
		}
	}

	public static void updateData() {
		updateData("", "", false);
	}

	/**
	 * Values are appended without URL encoding, so a GooglePlay call with no arguments yields
	 * devicetype=GooglePlay&appid=...&udid=&ifa=&purchased=0 and so on.
	 */
	public static void updateData(String openudid, String gaid, boolean isPurchased) {
		StringBuilder strBuilder = new StringBuilder("http://www.sampledev.example/MoreGame/get.jsp?devicetype=");
		if (Utils.getPlatform() == Platform.GooglePlay) {
			strBuilder.append("GooglePlay");
		} else if (Utils.getPlatform() == Platform.Amazon) {
			strBuilder.append("Amazon");
		}
		strBuilder.append("&appid=").append(Utils.getThisAppId());
		strBuilder.append("&udid=").append(openudid);
		strBuilder.append("&ifa=").append(gaid);
		strBuilder.append("&purchased=").append(isPurchased ? "1" : "0");
		strBuilder.append("&mac=").append(Utils.getMacSHA1());
		strBuilder.append("&lang=").append(Locale.getDefault().getLanguage());
		strBuilder.append("&store=").append(Utils.getChannel());
		strBuilder.append("&version=2");
		strBuilder.append("&mnc=").append(Utils.getMNC());
		LBMoreGameDataCenter.getInstance().updateMoreGameData(strBuilder.toString(), Utils.getThisAppId());
	}

	public static void showMoreGameDialog() {
		LBMoreGameDialog.show(Utils.getDefUrl());
	}

	public static void hideMoreGameDialog() {
		LBMoreGameDialog.close();
	}

	public static void showMoreGameButton() {
		// Default square size: 47 dp converted to pixels, used for both sides.
		int width = Utils.dip2px(47);
		int height = width;
		showMoreGameButton(width, height);
	}

	public static void showMoreGameButton(int width, int height) {
		showMoreGameButton(-1, -1, width, height, ButtonTextColor.White);
	}

	public static void showMoreGameButton(int x, int y, int width, int height, ButtonTextColor textColor) {
		// Maps the color to a style char: None gives '0', Black gives '2', and White or null gives
		// '1'.
		char btnStyle;
		if (textColor == ButtonTextColor.None) {
			btnStyle = '0';
		} else if (textColor == ButtonTextColor.Black) {
			btnStyle = '2';
		} else {
			btnStyle = '1';
		}
		LBMoreGameButton.getInstance().show(Utils.getDefUrl(), x, y, width, height, btnStyle);
	}

	public static void hideMoreGameButton() {
		// Same guard as in onPause, so hiding never creates the button.
		if (LBMoreGameButton.isInstanced()) {
			LBMoreGameButton.getInstance().hide();
		}
	}

	public static boolean isMoreGameEnabled() {
		return LBMoreGameDataCenter.getInstance().isMoregameEnabled();
	}

	public static void setThisAppId(String appid) {
		Utils.setThisAppId(appid);
	}

	public enum Platform {
		GooglePlay, Amazon
	}

	public enum ButtonTextColor {
		None, White, Black
	}

}
