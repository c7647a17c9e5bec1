/*
 * Shows one app cell with icon, title, description and a download button, and shows the app's
 * description in a long toast when the cell is tapped. refresh binds the cell to an AppInfo and
 * the download binder: it sets a placeholder icon, asks the app data for its bitmap through a
 * callback, and passes the app and the binder on to the button's init.
 */
package lb.moregame;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvabex.sdk.moregame.R;

import com.fenvabex.sdk.promo.inter.LBInterApkDownloadService.DownloadBinder;
import lb.moregame.LBMoreGameData.AppInfo;
import lb.moregame.LBMoreGameData.GetIconBitmapCallback;

public class LBMoreGameListColView extends RelativeLayout {

	/**
	 * Static, so all cells share one toast; later taps replace its text instead of creating new
	 * toasts.
	 */
	private static Toast toast = null;
	private AppInfo appInfo;
	
	public LBMoreGameListColView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(appInfo != null) {
					if(toast == null)
						toast = Toast.makeText(getContext().getApplicationContext(), 
								appInfo.getAppDescription(), Toast.LENGTH_LONG);
					else
						toast.setText(appInfo.getAppDescription());
					toast.show();
				}
			}
		});
	}

	/**
	 * Can be called again when the list reuses the cell. appInfoPack must be non-null, because it
	 * is used directly.
	 */
	public void refresh(AppInfo appInfoPack, DownloadBinder apkServiceBinder) {
		appInfo = appInfoPack;
		((ImageView) findViewById(R.id.lbmoregame_view_app_icon)).setImageResource(R.drawable.test_510887885);
		appInfo.getIconBitmap(iconBitmapCallback);
		
		((TextView) findViewById(R.id.lbmoregame_view_app_title)).setText(appInfo.getAppName());
		((TextView) findViewById(R.id.lbmoregame_view_app_desc)).setText(appInfo.getAppDescription());
		
		LBMoreGameDownloadButton button = (LBMoreGameDownloadButton) findViewById(R.id.lbmoregame_view_app_download);
		button.init(appInfo, apkServiceBinder);
	}
	
	private GetIconBitmapCallback iconBitmapCallback = new GetIconBitmapCallback() {
		@Override
		public void onFailed(AppInfo appInfoPack) {
			
		}

		@Override
		public void onCompleted(AppInfo appInfoPack, Bitmap iconBitmap, boolean isFromCache) {
			// The identity check drops a bitmap that arrives after the cell was rebound to another
			// app.
			if(appInfoPack == appInfo) {
				((ImageView) findViewById(R.id.lbmoregame_view_app_icon)).setImageBitmap(iconBitmap);
			}
		}
	};
}
