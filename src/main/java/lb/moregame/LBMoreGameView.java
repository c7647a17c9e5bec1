/*
 * Hosts the more-games screen: a list whose first two rows are a top banner and a native ad slot,
 * followed by rows of apps. Building the UI waits for the download service. onFinishInflate starts
 * and binds it, and onServiceConnected stores the binder and calls initUI, which hands the binder
 * to the banner and the list rows. release undoes the binding, stops the service when no download
 * is running and detaches the ad callback. The adapter puts one app in each row in portrait and
 * two in landscape.
 */
package lb.moregame;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenvabex.sdk.moregame.R;
import com.fenvabex.sdk.promo.inter.LBInterApkDownloadService;

import com.fenvabex.sdk.promo.inter.LBInterApkDownloadService.DownloadBinder;
import lb.moregame.LBMoreGameData.AppInfo;
import lb.moregame.LBMoreGameDataCenter.OnNativeAdViewChangedCallback;

public class LBMoreGameView extends FrameLayout {

	private LBMoreGameData moregameData;
	private ListView mainListView;
	private RelativeLayout topBannerLayout;
	private FrameLayout nativeAdLayout;
	
	public LBMoreGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// The banner and the native ad container are created once here and reused as the content
		// of list rows 0 and 1.
		topBannerLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.lbmoregame_view_top_banner_layout, null);
		
		nativeAdLayout = new FrameLayout(getContext());
		nativeAdLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		moregameData = LBMoreGameDataCenter.getInstance().getCurrentMoreGameData();
		
		Utils.LogDebug("lbmoregame wait service connect.");
		Intent intent = new Intent(getContext(), LBInterApkDownloadService.class);
		// Starting the service as well as binding it lets the service outlive the binding, so
		// release can leave a running download alive.
		getContext().startService(intent);
		getContext().bindService(intent, apkDownloadServiceConnect, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Pairs with the binding made in onFinishInflate. The service is stopped only if it connected
	 * and reports no downloading task.
	 */
	public void release() {
		getContext().unbindService(apkDownloadServiceConnect);
		if(apkDownloadServiceConnected) {
			if(apkServiceBinder.haveDownloadingTask() == false)
				getContext().stopService(new Intent(getContext(), LBInterApkDownloadService.class));
		}
		
		nativeAdLayout.removeAllViews();
		
		LBMoreGameDataCenter.getInstance().setOnNativeAdViewChangedCallback(null);
	}
	
	protected DownloadBinder apkServiceBinder;
	private boolean apkDownloadServiceConnected;
	private ServiceConnection apkDownloadServiceConnect = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Utils.LogDebug("lbmoregame service connected.");
			apkDownloadServiceConnected = true;
            // The binder must be set and initialised before initUI, since the banner and every row
            // receive it.
            apkServiceBinder = (DownloadBinder) service;
            apkServiceBinder.init(getContext());
            
            initUI();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Utils.LogDebug("lbmoregame service disconnect.");
			apkDownloadServiceConnected = false;
		}
	};
	
	private void initUI() {
		Utils.LogDebug("lbmoregame view init ui.");
		initBanner();
		initNativeAd();
		initMainListView();
	}
	
	private void initBanner() {
		LBMoreGameBannerView bannerView = (LBMoreGameBannerView)topBannerLayout.findViewById(R.id.lbmoregame_view_banner_scrollview);
		bannerView.initBanner(moregameData.getBannerInfoList(), apkServiceBinder);
	}
	
	/**
	 * Shows the current native ad view, if there is one, and registers for later changes, which
	 * replace the slot's content or clear it when null.
	 */
	private void initNativeAd() {
		View nativeAdView = LBMoreGameDataCenter.getInstance().getNativeAdView();
		if(nativeAdView != null) {
			nativeAdLayout.removeAllViews();
			nativeAdLayout.addView(nativeAdView);
		}
		
		LBMoreGameDataCenter.getInstance().setOnNativeAdViewChangedCallback(onNativeAdViewChanged);
	}
	
	private OnNativeAdViewChangedCallback onNativeAdViewChanged = new OnNativeAdViewChangedCallback() {
		@Override
		public void onNativeAdViewChanged(View view) {
			nativeAdLayout.removeAllViews();
			if(view != null)
				nativeAdLayout.addView(view);
		}
	};
	
	private void initMainListView() {
		mainListView = (ListView) findViewById(R.id.lbmoregame_dialog_listview);
		mainListView.setSelector(R.drawable.moregame_listitem_blank);
		mainListView.setAdapter(new MainListViewAdapter(getContext()));
	}
	
	public class MainListViewAdapter extends BaseAdapter {
		
		/**
		 * Rows 0 and 1 are reserved for the banner and the native ad, so app rows start at
		 * position 2.
		 */
		private static final int FIXED_ROW = 2;
		
		private LayoutInflater mInflater;
		
		MainListViewAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public boolean isEnabled(int position) {
			return true;
		}
		
		/**
		 * In landscape apps are paired, so 5 apps give ceil(5 / 2) = 3 app rows plus 2 fixed rows,
		 * 5 in all.
		 */
		@Override
		public int getCount() {
			int count = moregameData.getAppInfoList().size();
			if(Utils.isLandscape())
				count = (int)Math.ceil(1.0 * count / 2);
			
			return count + FIXED_ROW;
		}

		/**
		 * Returns null for fixed rows. In landscape it returns the first app of the pair, at index
		 * (position - 2) * 2.
		 */
		@Override
		public Object getItem(int position) {
			if(position < FIXED_ROW)
				return null;
			
			if(Utils.isLandscape())
				return moregameData.getAppInfoList().get((position - FIXED_ROW) * 2);
			
			return moregameData.getAppInfoList().get(position - FIXED_ROW);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			// All rows share one layout, so a recycled row is reset for its position by refresh or
			// refreshWithView.
			if (contentView == null) 
				contentView = mInflater.inflate(R.layout.lbmoregame_view_apps_list_row_layout, null);
			
			LBMoreGameListRowView rowView = (LBMoreGameListRowView) contentView;
			if(position == 0) {
				rowView.refreshWithView(topBannerLayout);
			}
			else if(position == 1) {
				rowView.refreshWithView(nativeAdLayout);
			}
			else {
				AppInfo app1 = (AppInfo) getItem(position);
				AppInfo app2 = null;
				if(Utils.isLandscape()) {
					// Index of the pair's second app: with 5 apps, row 4 starts at index 4 and
					// index 5 is out of range, so that row shows one column.
					int nextPosition = (position - FIXED_ROW) * 2 + 1;
					if(nextPosition < moregameData.getAppInfoList().size())
						app2 = moregameData.getAppInfoList().get(nextPosition);
				}
				rowView.refresh(app1, app2, apkServiceBinder);
			}
			return contentView;
		}
	}
}
