/*
 * A horizontal strip of full-screen-width banner images, each loaded asynchronously and clickable.
 * initBanner rebuilds the strip from a list and stores the download binder that clicks use. A
 * click runs the installed app, installs or downloads the APK through the binder, or opens the
 * link.
 */
package lb.moregame;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvabex.sdk.moregame.R;
import com.fenvabex.sdk.promo.inter.LBInterApkDownloadService.ApkStatus;
import com.fenvabex.sdk.promo.inter.LBInterApkDownloadService.DownloadBinder;

import java.util.List;

import lb.moregame.LBMoreGameData.AppInfo;
import lb.moregame.LBMoreGameData.BannerInfo;
import lb.moregame.LBMoreGameData.GetIconBitmapCallback;

/**
 * MoreGame顶部横幅：每个横幅一张图，点击后打开/运行/下载对应的App
 */
public class LBMoreGameBannerView extends HorizontalScrollView {

	private DownloadBinder apkServiceBinder;

	public LBMoreGameBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	public void initBanner(List<BannerInfo> bannerList, DownloadBinder serviceBinder) {
		apkServiceBinder = serviceBinder;
		// Removing the old views lets initBanner be called again with a new list.
		removeAllViews();

		LinearLayout bannerLayout = new LinearLayout(getContext());
		bannerLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(bannerLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// 每个横幅占满一屏宽，高度按图片比例
		int bannerWidth = Utils.getScreenSize().x;
		for (final BannerInfo bannerInfo : bannerList) {
			final ImageView imageView = new ImageView(getContext());
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// This placeholder drawable is shown until the bitmap arrives, and it stays if loading
			// fails.
			imageView.setImageResource(R.drawable.test_510887885);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBannerClick(bannerInfo);
				}
			});
			bannerLayout.addView(imageView, new LinearLayout.LayoutParams(bannerWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

			bannerInfo.getIconBitmap(new GetIconBitmapCallback() {
				@Override
				public void onCompleted(AppInfo appInfo, Bitmap bitmap, boolean isFromCache) {
					// Each callback sets the image on its own ImageView, captured per banner.
					imageView.setImageBitmap(bitmap);
				}

				@Override
				public void onFailed(AppInfo appInfo) {
				}
			});
		}

		// An empty list hides the whole strip.
		setVisibility(bannerList.size() > 0 ? VISIBLE : GONE);
	}

	// 与下载按钮相同：已安装就运行，APK 就下载/安装，否则打开链接
	private void onBannerClick(BannerInfo bannerInfo) {
		// Installed apps are launched first, whatever the link type.
		if (bannerInfo.isAppInstalled(getContext())) {
			bannerInfo.runApp(getContext());
		}
		else if (bannerInfo.isUrlIsApk()) {
			ApkStatus apkStatus = apkServiceBinder.getApkStatus(bannerInfo.getAppID(), bannerInfo.getAppUrl(), bannerInfo.getPackageName(), bannerInfo.getAppIDChannel());
			// A finished download is installed. While a download is running, taps are ignored so
			// it is not restarted; any other status starts a download.
			if (apkStatus == ApkStatus.DownloadCompleted)
				apkServiceBinder.installApk(bannerInfo.getAppID());
			else if (apkStatus != ApkStatus.Downloading)
				apkServiceBinder.startDownloadApk(bannerInfo.getAppID(), bannerInfo.getAppName());
		}
		else {
			bannerInfo.openAppUrl();
		}
	}
}
