/*
 * Shows a single action button for one listed app, with a face that follows the app's install and
 * download state: an image for download, continue, install, open or get, or a progress wheel while
 * downloading. init stores the app data and the download service binder. refreshStatus then asks
 * the app and the binder for the current state, and setStatus swaps the visible child to match. A
 * one-second timer repeats refreshStatus after the first init. onTouch dims the image while
 * pressed and routes a lift to onClick, which sends the action for the current state to the binder
 * or the app and then refreshes again.
 */
package lb.moregame;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvabex.sdk.moregame.R;
import com.todddavies.components.progressbar.ProgressWheel;

import com.fenvabex.sdk.promo.inter.LBInterApkDownloadService.ApkStatus;
import com.fenvabex.sdk.promo.inter.LBInterApkDownloadService.DownloadBinder;
import lb.moregame.LBMoreGameData.AppInfo;

public class LBMoreGameDownloadButton extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
	
	/**
	 * Unknown has no branch in setStatus, so setting it leaves the current child views as they
	 * are.
	 */
	public enum ButtonStatus {Unknown, Download, Downloading, Continue, Install, Open, Get};
	/**
	 * Delay in milliseconds between state polls.
	 */
	private static final int REFRESH_INTERVAL_TIME = 1000;
	protected ProgressWheel progressWheel;
	protected ImageView imageView;
	
	protected DownloadBinder apkServiceBinder;
	protected AppInfo appInfo;
	/**
	 * The field starts as Download, but no child view exists until setStatus runs, which is why
	 * init calls setStatus explicitly.
	 */
	protected ButtonStatus status = ButtonStatus.Download;
	
	/**
	 * Guards the one-time setup, so repeated init calls from reused list rows do not stack extra
	 * refresh timers.
	 */
	private boolean isInited = false;
	public LBMoreGameDownloadButton(Context context) {
		super(context);
	}

	public LBMoreGameDownloadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	/**
	 * Runs once per button: it creates the image child by showing the Download face, takes over
	 * touch handling and starts the polling loop.
	 */
	private void init() {
		if(isInited == false) {
			isInited = true;
			setStatus(ButtonStatus.Download);
			setOnTouchListener(this);
			
			postDelayed(onRefreshTimer, REFRESH_INTERVAL_TIME);
		}
	}
	
	/**
	 * Must be called before the button is used. It can be called again to point the button at a
	 * different app, and the immediate refreshStatus updates the face without waiting for the next
	 * timer tick.
	 */
	public void init(AppInfo appInfoPack, DownloadBinder serviceBinderPack) {
		init();
		appInfo = appInfoPack;
		apkServiceBinder = serviceBinderPack;
		
		refreshStatus();
	}

	// Re-checks the download state periodically.
	private Runnable onRefreshTimer = new Runnable() {
		@Override
		public void run() {
			refreshStatus();
			// Reposting itself makes the poll repeat every second.
			postDelayed(onRefreshTimer, REFRESH_INTERVAL_TIME);
		}
	};
	
	/**
	 * Derives the state in priority order: an installed app is Open whatever its download state;
	 * otherwise an APK url maps the service's ApkStatus to Install, Continue, Downloading or
	 * Download, and a non-APK url gives Get. Returns early until appInfo is set, and the APK
	 * branch needs the apkServiceBinder given to init.
	 */
	protected void refreshStatus() {
		if(appInfo == null)
			return;
		
		ButtonStatus resetStatus = ButtonStatus.Unknown;
		if(appInfo.isAppInstalled(getContext())) {
			resetStatus = ButtonStatus.Open;
		}
		else {
			if(appInfo.isUrlIsApk()) {
				ApkStatus apkStatus = apkServiceBinder.getApkStatus(appInfo.getAppID(), appInfo.getAppUrl(), appInfo.getPackageName(), appInfo.getAppIDChannel());
				if(apkStatus == ApkStatus.DownloadCompleted)
					resetStatus = ButtonStatus.Install;
				else if(apkStatus == ApkStatus.DownloadContinue)
					resetStatus = ButtonStatus.Continue;
				else if(apkStatus == ApkStatus.Downloading)
					resetStatus = ButtonStatus.Downloading;
				else
					resetStatus = ButtonStatus.Download;
			}
			else {
				resetStatus = ButtonStatus.Get;
			}
		}
		
		// Views are rebuilt only on a real change, but the progress below is updated on every poll
		// while downloading.
		if(resetStatus != status) {
			setStatus(resetStatus);
		}
		if(status == ButtonStatus.Downloading)
			refreshDownloadProgress();
	}
	
	/**
	 * A percent of zero or less is treated as a connection not yet open and shown as an
	 * indeterminate spin from zero. A positive percent stops the spin and maps onto the wheel's
	 * 360 steps, so 50 percent gives 50 * 360 / 100 = 180 and 33 percent gives 118 after integer
	 * division.
	 */
	private void refreshDownloadProgress() {
		int percent = apkServiceBinder.getDownloadPercent(appInfo.getAppID());
		boolean isConnectOpen = percent > 0;
		// Checking isSpinning avoids restarting the spin on every poll.
		if(isConnectOpen == false && progressWheel.isSpinning() == false) {
			progressWheel.setProgress(0);
			progressWheel.startSpinning();
		}
		else if(isConnectOpen) {
			if(progressWheel.isSpinning())
				progressWheel.stopSpinning();
			progressWheel.setProgress(percent * 360 / 100);
		}
	}
	
	/**
	 * Stores the state and makes either the image or the wheel visible, choosing the drawable for
	 * image states. The Downloading branch only shows the wheel; refreshDownloadProgress sets its
	 * progress.
	 */
	protected void setStatus(ButtonStatus newStatus) {
		status = newStatus;
		
		if(status == ButtonStatus.Download) {
			// showImageButton runs before setImageResource because it creates imageView on first
			// use.
			showImageButton();
			imageView.setImageResource(R.drawable.moregame_dialog_download);
		}
		else if(status == ButtonStatus.Continue) {
			showImageButton();
			imageView.setImageResource(R.drawable.moregame_dialog_continue);
		}
		else if(status == ButtonStatus.Downloading) {
			showProgressWheel();
		}
		else if(status == ButtonStatus.Install) {
			showImageButton();
			imageView.setImageResource(R.drawable.moregame_dialog_install);
		}
		else if(status == ButtonStatus.Open) {
			showImageButton();
			imageView.setImageResource(R.drawable.moregame_dialog_open);
		}
		else if(status == ButtonStatus.Get) {
			showImageButton();
			imageView.setImageResource(R.drawable.moregame_dialog_get);
		}
	}
	
	public ButtonStatus getStatus() {
		return status;
	}
	
	/**
	 * Hides the wheel if it exists and shows the image, creating a transparent full-size ImageView
	 * the first time.
	 */
	private void showImageButton() {
		if(progressWheel != null)
			progressWheel.setVisibility(View.INVISIBLE);
		
		if(imageView != null) {
			imageView.setVisibility(View.VISIBLE);
		}
		else {
			imageView = new ImageView(getContext());
			imageView.setBackgroundColor(Color.TRANSPARENT);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			addView(imageView, params);
		}
	}

	/**
	 * Hides the image and shows the wheel, building it on first use with a 2 dp green bar and rim,
	 * 8 dp text and a centred full-size layout.
	 */
	private void showProgressWheel() {
		if(imageView != null)
			imageView.setVisibility(View.INVISIBLE);
		
		if(progressWheel != null) {
			progressWheel.setVisibility(View.VISIBLE);
		}
		else {
			progressWheel = new ProgressWheel(getContext());
			int wheelWidth = Utils.dip2px(getContext(), 2);
			int wheelTextColor = Color.argb(255, 0, 153, 0);
			progressWheel.setBarWidth(wheelWidth);
			progressWheel.setBarColor(wheelTextColor);
			progressWheel.setContourColor(progressWheel.getRimColor());
			progressWheel.setRimWidth(wheelWidth);
			progressWheel.setTextColor(wheelTextColor);
			progressWheel.setTextSize(Utils.dip2px(getContext(), 8));
			progressWheel.setText("■");

			progressWheel.setSpinSpeed(10);
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT,
					Gravity.CENTER);
			addView(progressWheel, params);
		}
	}
	
	/**
	 * Consumes every event by returning true, so the view's own click handling never fires. Any
	 * ACTION_UP calls onClick directly, while ACTION_CANCEL only restores full opacity after the
	 * press set it to 150 of 255.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if(imageView != null)
				imageView.setAlpha(150);
		}
		else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if(imageView != null)
				imageView.setAlpha(255);
			if(event.getAction() == MotionEvent.ACTION_UP)
				onClick(v);
		}
		return true;
	}

	/**
	 * Dispatches on the state at tap time: Download and Continue start the download, Downloading
	 * cancels it, Open launches the app, Get opens its url and Install installs the APK. Unknown
	 * returns without refreshing. The refresh at the end shows the new state without waiting for
	 * the timer.
	 */
	@Override
	public void onClick(View v) {
		if(status == ButtonStatus.Download || status == ButtonStatus.Continue) {
			apkServiceBinder.startDownloadApk(appInfo.getAppID(), appInfo.getAppName());
		}
		else if(status == ButtonStatus.Downloading) {
			apkServiceBinder.cancelDownloadApk(appInfo.getAppID());
		}
		else if(status == ButtonStatus.Open) {
			appInfo.runApp(getContext());
		}
		else if(status == ButtonStatus.Get) {
			appInfo.openAppUrl();
		}
		else if(status == ButtonStatus.Install) {
			apkServiceBinder.installApk(appInfo.getAppID());
		}
		else
			return;
		
		refreshStatus();
	}
}
