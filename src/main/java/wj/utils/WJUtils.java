/*
 * Bridges a native game and Android. start wires up the host Activity, a main-thread handler and
 * the promo, more-game and statistics modules. Subclasses supply store hooks such as IAP, OBB
 * extraction and exit checks. Game calls arrive through cpp_actionvoid, which is queued to the
 * handler and first offered to activityInterface, or through cpp_actionretstring, which is
 * answered at once; results go back through call_cpp_back to Unity or the native side. start must
 * run before any static entry point, because those read instance, handler and activityInterface.
 */
package wj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvabex.sdk.moregame.LBMoreGame;
import com.fenvabex.sdk.promo.LBPromo;
import com.fenvabex.statistics.UserStatisticsManager;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.widget.camera.CustomCameraDialog;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import wj.utils.base.R;

/**
 * 游戏(C++)与 Java 之间的桥梁
 * C++ 通过 cpp_actionvoid / cpp_actionretstring 调用 Java, Java 通过 call_cpp_back 回调 C++
 * 各商店版本继承此类, 实现广告、支付等
 */
public abstract class WJUtils {

	/**
	 * msgType tags sent with call_cpp_back so the game can tell which result arrived.
	 */
	public static final int CALLBACK_IAP_SUCCESS = 60;
	public static final int CALLBACK_GIFT_CODE_SUCCESS = 61;
	public static final int CALLBACK_AWARD_CLOSED = 62;
	public static final int CALLBACK_CAMERA_DONE = 63;

	private static final String SP_NAME = "wjutils_userdatas";
	private static final int SPLASH_SECONDS_DEFAULT = 3;

	/**
	 * Public and static, so every static entry point reaches the current host through it.
	 */
	public static WJUtilsInterface activityInterface;

	private static WJUtils instance;
	private static Handler handler;
	private static RequestQueue requestQueue;
	/**
	 * At most one loading dialog exists; messages 9 and 10 show and dismiss it.
	 */
	private static ProgressDialog loadingDialog;

	/**
	 * Full-screen overlay layer added on top of the Activity content; the splash, promo and
	 * more-game views are placed in it.
	 */
	private RelativeLayout absLayout;

	/** 游戏(C++)一侧, 由游戏的 native 代码实现 */
	private static native void nativeCallCppBack(String param);

	private static native void nativeCallCppBackWithType(int type, String param, int msgType);

	public void start(WJUtilsInterface activity) {
		instance = this;
		activityInterface = activity;
		// Bound to the main looper, so messages sent from any thread are handled on the UI thread.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The host gets first refusal; a true return skips the default handling.
				if (!activityInterface.onBeforeHandleMessage(msg)) {
					instance.onHandleMessage(msg);
				}
			}
		};

		Activity act = activity.getActivity();
		// absLayout must exist before the promo and more-game init below, which receive it.
		absLayout = new RelativeLayout(act);
		act.addContentView(absLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Subclass hooks run before the shared modules start.
		onActivityCreate();
		registerIap();
		extractObbFile();
		registerNotification();

		String packageName = act.getPackageName();
		LBPromo promo = LBPromo.getInstance();
		promo.initSDK(act, absLayout, packageName, AppInfoUtils.getFenvabexChannel());
		promo.startInterstitial();
		promo.startFloater();
		promo.startShortcut();
		promo.startExternalAd();

		// valueOf throws IllegalArgumentException if getPlatformName does not name a
		// LBMoreGame.Platform constant.
		LBMoreGame.init(act, absLayout, packageName, LBMoreGame.Platform.valueOf(getPlatformName()), getStoreName());
		LBMoreGame.updateData();

		UserStatisticsManager.create(act).start();
	}

	public Activity getActivity() {
		return activityInterface.getActivity();
	}

	public RelativeLayout getAbsLayout() {
		return absLayout;
	}

	/************************* 生命周期 *************************/

	public void onStart() {
		onActivityStart();
	}

	public void onResume() {
		onActivityResume();
		LBPromo.getInstance().onResume();
		LBMoreGame.onResume();
	}

	public void onPause() {
		onActivityPause();
		LBPromo.getInstance().onPause();
		LBMoreGame.onPause();
	}

	public void onStop() {
		onActivityStop();
	}

	public void onDestroy() {
		// Only the promo and more-game modules are torn down here; no subclass hook runs on
		// destroy.
		LBPromo.releaseInstance();
		LBMoreGame.onDestory();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * @return "1" 返回键已被处理, "0" 交给系统(退出游戏)
	 */
	public String onBackKeyPressed() {
		return canExitGame() ? "0" : "1";
	}

	/************************* 各版本实现 *************************/

	protected abstract void onActivityCreate();

	protected abstract void onActivityStart();

	protected abstract void onActivityStop();

	protected abstract void onActivityPause();

	protected abstract void onActivityResume();

	public abstract void registerIap();

	public abstract void unRegisterIap();

	protected abstract void requestIap(String productId);

	public abstract void extractObbFile();

	public abstract void registerNotification();

	protected abstract boolean canExitGame();

	protected abstract String getPlatformMoreGameUrl();

	public abstract String getStoreName();

	public abstract String getPlatformName();

	/************************* 开屏 *************************/

	public void playFenvabexSound() {
		try {
			// Any failure, including create returning null, is logged. On success the player
			// releases itself when playback ends.
			MediaPlayer player = MediaPlayer.create(getActivity(), R.raw.fenvabex_jingle);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		} catch (Exception e) {
			WJLog.LOGE("play fenvabex sound failed: " + e);
		}
	}

	/**
	 * 盖在游戏上的开屏图, 几秒后消失
	 *
	 * @param seconds        显示秒数, 0 为默认
	 * @param isHealthNotice 是否显示健康游戏忠告
	 * @param gameCode       版号文字, null 不显示
	 */
	public void showSplashView(int seconds, boolean isHealthNotice, String gameCode) {
		Activity act = getActivity();
		final LinearLayout splash = new LinearLayout(act);
		splash.setOrientation(LinearLayout.VERTICAL);
		splash.setGravity(Gravity.CENTER);
		splash.setBackgroundColor(Color.WHITE);
		// Clickable so touches on the splash do not reach the game beneath it.
		splash.setClickable(true);

		ImageView logo = new ImageView(act);
		logo.setImageResource(R.drawable.fenvabex_logo);
		splash.addView(logo);
		if (isHealthNotice) {
			splash.addView(splashText(act, act.getString(R.string.fenvabex_health_notice)));
		}
		if (gameCode != null) {
			splash.addView(splashText(act, gameCode));
		}
		absLayout.addView(splash, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Seconds of 0 or less use the default, so 0 gives 3 * 1000 = 3000 ms and 5 gives 5000 ms.
		// The long literal keeps the multiplication in long.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				absLayout.removeView(splash);
			}
		}, (seconds > 0 ? seconds : SPLASH_SECONDS_DEFAULT) * 1000L);
	}

	private static TextView splashText(Context context, String text) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(Color.DKGRAY);
		textView.setGravity(Gravity.CENTER);
		return textView;
	}

	/************************* C++ -> Java *************************/

	public static void cpp_actionvoid(int what, String param) {
		// The param string travels in the message Bundle under "param", where onHandleMessage
		// reads it back.
		Message msg = handler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putString("param", param);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	public static String cpp_actionretstring(int what, String param) {
		// Runs synchronously on the caller's thread, not through the handler. The host answers
		// first, and a null answer falls through to onHandleRetStringMessage.
		String ret = activityInterface.onBeforeHandleRetStringMessage(what, param);
		if (ret == null) {
			ret = instance.onHandleRetStringMessage(what, param);
		}
		return ret;
	}

	/**
	 * Dispatches by msg.what; unknown codes return false.
	 */
	protected boolean onHandleMessage(Message msg) {
		final Activity act = getActivity();
		String param = msg.getData().getString("param");
		switch (msg.what) {
			case 1:
				openURL(param);
				break;
			case 2: {
				// Param is "title|message"; a missing message part shows an empty message.
				String[] values = param.split("\\|");
				alert(values[0], values.length > 1 ? values[1] : "");
				break;
			}
			case 3: {
				// A platform URL, when set, replaces the built-in more-game dialog.
				String url = getPlatformMoreGameUrl();
				if (!TextUtils.isEmpty(url)) {
					openURL(url);
				} else {
					activityInterface.moregameDialogOpened();
					LBMoreGame.showMoreGameDialog();
				}
				break;
			}
			case 4:
				LBMoreGame.showMoreGameButton();
				break;
			case 5:
				LBMoreGame.hideMoreGameButton();
				break;
			case 6: {
				// Param must hold at least three '|'-separated parts, or indexing values[2]
				// throws.
				String[] values = param.split("\\|");
				WJRate.sharedRate(act, values[0], values[1], values[2], true).checkRatingOnStartup();
				break;
			}
			case 8:
				WJGiftCodeDialog.show(act);
				break;
			case 9:
				// Reused until message 10 clears it, so repeated 9s only update the message.
				if (loadingDialog == null) {
					loadingDialog = new ProgressDialog(act);
					loadingDialog.setCancelable(false);
				}
				loadingDialog.setMessage(param);
				loadingDialog.show();
				break;
			case 10:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					// Cleared so the next show builds a dialog for the current Activity.
					loadingDialog = null;
				}
				break;
			case 11:
				requestIap(param);
				break;
			case 14: {
				String[] values = param.split("\\|");
				// msg.what is passed as the dialog tag and is returned to the game on close.
				WJAwardDialog.show(act, values[0], values.length > 1 ? values[1] : "", msg.what, new WJAwardDialog.Callback() {
					@Override
					public void onClose(int tag) {
						call_cpp_back(0, String.valueOf(tag), CALLBACK_AWARD_CLOSED);
					}
				});
				break;
			}
			case 15:
				// The host may show its own camera dialog; a false return uses CustomCameraDialog
				// instead.
				if (!activityInterface.onShowARCameraDialog(null, param)) {
					CustomCameraDialog dialog = new CustomCameraDialog(act);
					dialog.setParams(null, param);
					dialog.setCameraCallBack(new CustomCameraDialog.CameraCallBack() {
						@Override
						public void onSuccess(String path) {
							call_cpp_back(0, path, CALLBACK_CAMERA_DONE);
						}

						@Override
						public void onFailed(Exception e) {
							// Failures are only logged; the game receives no callback.
							WJLog.LOGE("camera failed: " + e);
						}
					});
					dialog.show();
				}
				break;
			default:
				return false;
		}
		return true;
	}

	protected String onHandleRetStringMessage(int what, String param) {
		if (what == 1) {
			XmlUtils.IapInfo info = XmlUtils.getInstance(getActivity()).getIapInfoByPID(param);
			// Code 1 returns the product's price, or "" for an unknown product; other codes return
			// null.
			return info == null ? "" : info.getProductPrice();
		}
		return null;
	}

	/************************* Java -> C++ *************************/

	public static void call_cpp_back(String param) {
		// Unity hosts receive callbacks through activityInterface; otherwise the native method is
		// called.
		if (activityInterface != null && activityInterface.isUnity()) {
			// Unity gets type 0 and msgType 0 from the single-argument form.
			activityInterface.unityCallback(0, param, 0);
		} else {
			nativeCallCppBack(param);
		}
	}

	public static void call_cpp_back(int type, String param, int msgType) {
		if (activityInterface != null && activityInterface.isUnity()) {
			activityInterface.unityCallback(type, param, msgType);
		} else {
			nativeCallCppBackWithType(type, param, msgType);
		}
	}

	public static void iapSuccess(String productId) {
		call_cpp_back(0, productId, CALLBACK_IAP_SUCCESS);
	}

	public static void onGiftCodeSuccess(String code) {
		call_cpp_back(0, code, CALLBACK_GIFT_CODE_SUCCESS);
	}

	/************************* 工具 *************************/

	public static void openURL(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activityInterface.getActivity().startActivity(intent);
		} catch (Exception e) {
			// A malformed URL or a missing app to open it is only logged.
			WJLog.LOGE("open url failed: " + url);
		}
	}

	public static void alert(String title, String msg) {
		new AlertDialog.Builder(activityInterface.getActivity())
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, null)
				.create()
				.show();
	}

	public static boolean isInternetConnected() {
		ConnectivityManager manager = (ConnectivityManager) activityInterface.getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// False when there is no active network or it is not connected.
		return info != null && info.isConnected();
	}

	public static RequestQueue getNoHttpRequestQueue() {
		if (requestQueue == null) {
			// Created on the first call and shared afterwards.
			requestQueue = NoHttp.newRequestQueue(3);
		}
		return requestQueue;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds half up: 11 dp at density 1.5 is 16.5 + 0.5 = 17 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static Point getScreenSize() {
		Point size = new Point();
		// Size of the default display as reported to the Activity.
		activityInterface.getActivity().getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	public static String getThisAppVersionName() {
		Activity act = activityInterface.getActivity();
		try {
			return act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Empty when the package info cannot be found.
			return "";
		}
	}

	private static SharedPreferences sharedPreferences() {
		// This is a separate file from the SPUtils default, so values written here are not seen
		// there.
		return activityInterface.getActivity().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static String readSharedPreferences(String key) {
		// Missing keys read as "".
		return readSharedPreferences(key, "");
	}

	public static String readSharedPreferences(String key, String defValue) {
		return sharedPreferences().getString(key, defValue);
	}

	public static void writeSharedPreferences(String key, String value) {
		// apply saves in the background; reads in this process see the value at once.
		sharedPreferences().edit().putString(key, value).apply();
	}
}
