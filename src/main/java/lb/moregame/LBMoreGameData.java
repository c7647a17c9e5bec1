/*
 * Holds the parsed more-game content: promoted apps, banners, shortcuts and notifications. AppInfo
 * carries app metadata and loads its icon lazily through a NoHttp request queued on
 * LBMoreGameDataCenter, passing the result to every waiting callback. The container also puts
 * installed apps last, cycles through notification dialogs with a position saved in shared
 * preferences, and adds or removes launcher shortcuts, tracking each app's shortcut state in
 * shared preferences.
 */
package lb.moregame;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.fenvabex.sdk.moregame.R;
import com.fenvabex.sdk.promo.inter.LBInterApkInstaller;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * app信息类
 */
public class LBMoreGameData {
	/**
	 * The getters return the lists themselves, so changes made by callers affect this object
	 * directly.
	 */
	public List<AppInfo> getAppInfoList() {
		return appInfoList;
	}

	public List<BannerInfo> getBannerInfoList() {
		return bannerInfoList;
	}

	public List<ShortcutInfo> getShortcutInfoList() {
		return shortcutInfoList;
	}

	public List<NotificationInfo> getNotificationInfoList() {
		return notificationInfoList;
	}

	private List<AppInfo> appInfoList = new ArrayList<>();
	private List<BannerInfo> bannerInfoList = new ArrayList<>();
	private List<ShortcutInfo> shortcutInfoList = new ArrayList<>();
	private List<NotificationInfo> notificationInfoList = new ArrayList<>();

	/**
	 * Linear search on the IDs as normalized by setAppID; it returns the first match, or null if
	 * there is none.
	 */
	public AppInfo getAppInfoByAppId(String appId) {
		for (AppInfo appInfo : appInfoList) {
			if (appInfo.getAppID().equals(appId)) {
				return appInfo;
			}
		}
		return null;
	}

	/**
	 * Iterates backwards so that removing index i does not shift elements still to be visited. The
	 * wildcard type lets banners and shortcuts reuse this method.
	 */
	private void removeThisAppId(List<? extends AppInfo> list, String appId) {
		int c = list.size();
		for (int i = c - 1; i >= 0; i--) {
			if (appId.equals(list.get(i).getAppID())) {
				list.remove(i);
			}
		}
	}

	public void removeAllThisAppId(String appId) {
		removeThisAppId(appInfoList, appId);
		removeThisAppId(bannerInfoList, appId);
		removeThisAppId(shortcutInfoList, appId);
		// NotificationInfo is not an AppInfo, so the same backward removal is repeated here.
		int c = notificationInfoList.size();
		for (int i = c - 1; i >= 0; i--) {
			if (appId.equals(notificationInfoList.get(i).getAppID())) {
				notificationInfoList.remove(i);
			}
		}
	}

	/**
	 * Adds 10000 to the cellIndex of each installed app and then sorts ascending. An installed app
	 * at 2 becomes 10002 and sorts after an uninstalled app at 5. The offset is written into
	 * cellIndex itself, so every call adds it again.
	 */
	public void sortAppInfoList() {
		int c = appInfoList.size();
		AppInfo appInfo;
		for (int i = 0; i < c; i++) {
			appInfo = appInfoList.get(i);
			// installed apps are moved behind the others
			if (LBInterApkInstaller.isAppInstalled(appInfo.getPackageName())) {
				appInfo.setCellIndex(appInfo.getCellIndex() + 10000);
			}
		}
		Collections.sort(appInfoList);
	}

	/**
	 * Static so that hideNotificationDialog can dismiss it without an instance; only the last
	 * dialog shown is tracked.
	 */
	private static Dialog notificationDialog = null;

	/**
	 * Starts at the saved position and checks up to notifCount entries, wrapping around and
	 * skipping any whose app is installed. Notifications with no matching AppInfo are always
	 * eligible. With 3 entries, a saved 1 and app 1 installed, it shows entry 2 and saves 3, so
	 * the next call wraps to 0. Returns whether a dialog was shown.
	 */
	public boolean showNextNotificationMsg() {
		int notifNo = Utils.readSharedPreferencesInt("notifNo", 0);
		int notifCount = getNotificationInfoList().size();
		NotificationInfo notifInfo = null;
		AppInfo appInfo;
		boolean showThisNotif = false;
		if (notifCount != 0) {
			for (int i = 0; i < notifCount; i++) {
				// The wrap check sits inside the loop because skipping an installed app advances
				// notifNo.
				if (notifNo >= notifCount) {
					notifNo = 0;
				}
				notifInfo = getNotificationInfoList().get(notifNo);
				showThisNotif = true;
				appInfo = getAppInfoByAppId(notifInfo.getAppID());
				if (appInfo != null) {
					if (LBInterApkInstaller.isAppInstalled(appInfo.getPackageName())) {
						notifNo++;
						showThisNotif = false;
					}
				}
				if (showThisNotif) {
					break;
				}
			}
			if (showThisNotif) {
				notifNo++;
				Utils.writeSharedPreferencesInt("notifNo", notifNo);
				showNotificationMsgDialog(notifInfo.getTitle(), notifInfo.getContent(), notifInfo.getAppUrl());
			} else {
				Utils.LogDebug("lbmoregame all notification apps is installed.");
			}
		}
		return showThisNotif;
	}

	private void showNotificationMsgDialog(String title, String msg, final String appUrl) {
		// Dismisses any previous dialog so that only one is open and tracked at a time.
		hideNotificationDialog();
		Context context = Utils.getActivity();
		notificationDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(context.getResources().getString(R.string.moregame_dialog_playitnow), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Utils.umengEvent("moreGameClickNotif,Play");
				Utils.openURL(appUrl);
			}
		}).setNegativeButton(context.getResources().getString(R.string.moregame_dialog_later), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Utils.umengEvent("moreGameClickNotif,No");
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Utils.umengEvent("moreGameClickNotif,Cancel");
			}
		}).setCancelable(false).create();
		notificationDialog.show();
		Utils.umengEvent("moreGameShowNotif");
	}

	public static void hideNotificationDialog() {
		if (notificationDialog != null) {
			notificationDialog.dismiss();
			notificationDialog = null;
		}
	}

	/**
	 * Shortcut state per app in preferences: 0 = none, 1 = created, 2 = removed. An uninstalled
	 * app with state 0 gets a shortcut once its icon loads; an installed app with state 1 has its
	 * shortcut removed and moves to 2. State 2 is never changed, so a shortcut is not created
	 * again.
	 */
	public void createShortcutOnce() {
		for (ShortcutInfo shortcutInfo : shortcutInfoList) {
			boolean installed = LBInterApkInstaller.isAppInstalled(shortcutInfo.getPackageName());
			String key = "shortCut_" + shortcutInfo.getAppID();
			// 0: no shortcut yet, 1: shortcut created, 2: shortcut removed
			int value = Utils.readSharedPreferencesInt(key, 0);
			if (value > 0) {
				if (installed && value == 1) {
					Utils.LogDebug("lbmoregame remove shortcut:" + shortcutInfo.getAppName());
					Intent intentLauncher = new Intent(Intent.ACTION_VIEW);
					intentLauncher.setData(Uri.parse(shortcutInfo.getAppUrl()));
					Intent shortCut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
					shortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutInfo.getAppName());
					shortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentLauncher);
					shortCut.putExtra("duplicate", false);
					Utils.getActivity().sendBroadcast(shortCut);
					Utils.writeSharedPreferencesInt(key, 2);
				}
			} else if (!installed) {
				// State 1 is written only after the icon loads, so a failed load leaves 0 and the
				// next call retries.
				shortcutInfo.getIconBitmap(new GetIconBitmapCallback() {
					@Override
					public void onCompleted(AppInfo appInfo, Bitmap bitmap, boolean isFromCache) {
						Utils.LogDebug("lbmoregame create shortcut:" + appInfo.getAppName());
						Intent intentLauncher = new Intent(Intent.ACTION_VIEW);
						intentLauncher.setData(Uri.parse(appInfo.getAppUrl()));
						Intent shortCut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
						shortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appInfo.getAppName());
						shortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
						shortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentLauncher);
						shortCut.putExtra("duplicate", false);
						Utils.getActivity().sendBroadcast(shortCut);
						Utils.writeSharedPreferencesInt("shortCut_" + appInfo.getAppID(), 1);
					}

					@Override
					public void onFailed(AppInfo appInfo) {
					}
				});
			}
		}
	}

	/**
	 * isFromCache is true when the bitmap was already held in memory, and also reflects the NoHttp
	 * response flag.
	 */
	public interface GetIconBitmapCallback {
		void onCompleted(AppInfo appInfo, Bitmap bitmap, boolean isFromCache);

		void onFailed(AppInfo appInfo);
	}

	/**
	 * AppInfo instances are ordered by ascending cellIndex.
	 */
	public static class AppInfo implements Comparable<AppInfo> {
		/**
		 * Callbacks waiting for the icon request in flight; the list is cleared after either
		 * success or failure so each callback runs once.
		 */
		private List<GetIconBitmapCallback> callbackList = new ArrayList<>();
		private String iconUrl;
		private int iconVersion;
		private Bitmap iconBitmap;
		/**
		 * Built in setIconUrl; until that is called, it is null when passed to the request queue.
		 */
		private Request<Bitmap> request;
		private String appID;
		private String appIDChannel;
		private String appName;
		private String appDescription;
		private String appUrl;
		private boolean urlIsApk;
		private String packageName;
		private String activityName;
		private int cellIndex;

		private OnResponseListener<Bitmap> responseListener = new OnResponseListener<Bitmap>() {
			@Override
			public void onStart(int what) {
			}

			@Override
			public void onSucceed(int what, Response<Bitmap> response) {
				// Storing the bitmap lets later getIconBitmap calls answer synchronously.
				iconBitmap = response.get();
				boolean isFromCache = response.isFromCache();
				for (GetIconBitmapCallback callback : callbackList) {
					callback.onCompleted(AppInfo.this, iconBitmap, isFromCache);
				}
				callbackList.clear();
			}

			@Override
			public void onFailed(int what, Response<Bitmap> response) {
				Utils.LogError("lbmoregame get " + iconUrl + ", error:" + response.getException().getMessage());
				for (GetIconBitmapCallback callback : callbackList) {
					callback.onFailed(AppInfo.this);
				}
				callbackList.clear();
			}

			@Override
			public void onFinish(int what) {
			}
		};

		public boolean isAppInstalled(Context context) {
			// Returns false for a null or empty package name without querying the installer.
			return (packageName != null && packageName.length() != 0) && LBInterApkInstaller.isAppInstalled(packageName);
		}

		/**
		 * Tries an explicit launch of the package and activity set by setLaunchUrl; any exception
		 * falls back to opening appUrl.
		 */
		public void runApp(Context context) {
			try {
				ComponentName componentName = new ComponentName(packageName, activityName);
				Intent intent = new Intent();
				intent.setComponent(componentName);
				context.startActivity(intent);
			} catch (Exception e) {
				Utils.openURL(getAppUrl());
			}
		}

		public void openAppUrl() {
			Utils.openURL(getAppUrl());
		}

		// launchUrl has the form "packageName|activityName"
		public void setLaunchUrl(String launchUrl) {
			// The pipe is escaped because split takes a regex. For example, "com.x|com.x.Main"
			// gives the package and the activity; input with fewer than two parts leaves both
			// unchanged.
			String[] values = launchUrl.split("\\|");
			if (values.length >= 2) {
				setPackageName(values[0]);
				setActivityName(values[1]);
			}
		}

		public Bitmap getIconBitmapCache() {
			return iconBitmap;
		}

		/**
		 * A cached bitmap is returned at once with isFromCache true. Otherwise the callback is
		 * queued and the request is enqueued again on every call, even while one is pending. A
		 * null callback only triggers a prefetch.
		 */
		public void getIconBitmap(GetIconBitmapCallback callback) {
			if (iconBitmap != null) {
				if (callback != null) {
					callback.onCompleted(this, iconBitmap, true);
				}
			} else {
				if (callback != null) {
					callbackList.add(callback);
				}
				LBMoreGameDataCenter.getInstance().addRequestQueue(0, request, responseListener);
			}
		}


		public String getIconUrl() {
			return iconUrl;
		}

		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
			request = NoHttp.createImageRequest(this.iconUrl);
			// Skips NoHttp's cache and always fetches over the network; reuse comes only from the
			// in-memory iconBitmap.
			request.setCacheMode(CacheMode.NONE_CACHE_REQUEST_NETWORK);
		}

		public int getIconVersion() {
			return iconVersion;
		}

		public void setIconVersion(int iconVersion) {
			this.iconVersion = iconVersion;
		}

		public String getAppID() {
			return appID;
		}

		/**
		 * appIDChannel keeps the text before the last ':', and appID keeps the text before the
		 * last '-'. For example, "abc:ch1-2" gives channel "abc" and appID "abc:ch1". A separator
		 * at index 0 is ignored.
		 */
		public void setAppID(String appID) {
			this.appID = appID;
			this.appIDChannel = appID;
			if (appID != null && appID.length() > 0) {
				int idx = appID.lastIndexOf(':');
				if (idx > 0) {
					this.appIDChannel = appID.substring(0, idx);
				}
				idx = appID.lastIndexOf('-');
				if (idx > 0) {
					this.appID = appID.substring(0, idx);
				}
			}
		}

		public String getAppIDChannel() {
			return appIDChannel;
		}

		public String getAppName() {
			return appName;
		}

		public void setAppName(String appName) {
			this.appName = appName;
		}

		public String getAppDescription() {
			return appDescription;
		}

		public void setAppDescription(String appDescription) {
			this.appDescription = appDescription;
		}

		public String getAppUrl() {
			return appUrl;
		}

		public void setAppUrl(String appUrl) {
			this.appUrl = appUrl;
		}

		public boolean isUrlIsApk() {
			return urlIsApk;
		}

		public void setUrlIsApk(boolean urlIsApk) {
			this.urlIsApk = urlIsApk;
		}

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public String getActivityName() {
			return activityName;
		}

		public void setActivityName(String activityName) {
			this.activityName = activityName;
		}

		public int getCellIndex() {
			return cellIndex;
		}

		public void setCellIndex(int cellIndex) {
			this.cellIndex = cellIndex;
		}

		@Override
		public int compareTo(AppInfo appInfo) {
			return Integer.valueOf(getCellIndex()).compareTo(appInfo.getCellIndex());
		}
	}

	/**
	 * BannerInfo and ShortcutInfo add no members; they only separate roles while sharing AppInfo's
	 * fields and icon loading.
	 */
	public static class BannerInfo extends AppInfo {
	}

	public static class ShortcutInfo extends AppInfo {
	}

	public static class NotificationInfo {
		private String title;
		private String content;
		private String appUrl;
		private String appID;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getAppUrl() {
			return appUrl;
		}

		public void setAppUrl(String appUrl) {
			this.appUrl = appUrl;
		}

		public String getAppID() {
			return appID;
		}

		public void setAppID(String appID) {
			// Strips the text after the last '-' the same way AppInfo does, so getAppInfoByAppId
			// can match the two; "abc-3" becomes "abc".
			if (appID != null && appID.length() > 0) {
				int idx = appID.lastIndexOf('-');
				if (idx > 0) {
					appID = appID.substring(0, idx);
				}
			}
			this.appID = appID;
		}
	}
}
