/*
 * Lays out one list row, either as one or two app columns or as a single supplied view such as a
 * banner. refresh and refreshWithView first remove any supplied view left from the row's last use.
 * createColLayout then reuses, inflates and hides column children so that only the needed ones are
 * visible.
 */
package lb.moregame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvabex.sdk.moregame.R;

import com.fenvabex.sdk.promo.inter.LBInterApkDownloadService.DownloadBinder;
import lb.moregame.LBMoreGameData.AppInfo;

public class LBMoreGameListRowView extends LinearLayout {
	
	/**
	 * When true, a second column is used whenever a second app is passed.
	 */
	public static final boolean SHOW_TWO_COL = true; 
	
	/**
	 * True while child 0 is a supplied view rather than a column, so init knows to remove it.
	 */
	private boolean isCustomizeView = false;

	public LBMoreGameListRowView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	private void init() {
		if(isCustomizeView && getChildCount() > 0)
			removeViewAt(0);
		isCustomizeView =false;
	}
	
	/**
	 * Hides all columns by asking for zero of them, then inserts the view at index 0 and keeps the
	 * hidden columns behind it for later reuse.
	 */
	public void refreshWithView(View view) {
		init();
		createColLayout(0, 0);
		addView(view, 0);
		isCustomizeView = true;
	}
	
	public void refresh(AppInfo app1, AppInfo app2, DownloadBinder apkServiceBinder) {
		init();
		// Each column gets the full screen width, or half of it in landscape, where two apps may
		// share a row.
		int screenWidth = Utils.getScreenSize().x;
		if(Utils.isLandscape())
			screenWidth = screenWidth / 2;
		
		int colCount = 1;
		if(SHOW_TWO_COL && app2 != null)
			colCount = 2;
		createColLayout(colCount, screenWidth);
		
		LBMoreGameListColView col = (LBMoreGameListColView) getChildAt(0);
		col.refresh(app1, apkServiceBinder);
		
		if(colCount == 2) {
			col = (LBMoreGameListColView) getChildAt(1);
			col.refresh(app2, apkServiceBinder);
		}
	}
	
	/**
	 * Columns already present keep the width they were inflated with; colWidth applies only to new
	 * ones. For example, with three children and colCount 2, all three are hidden, none are added
	 * and the first two are shown again.
	 */
	private void createColLayout(int colCount, int colWidth) {
		int currentCount = getChildCount();
		for(int i=0; i<currentCount; ++i)
			getChildAt(i).setVisibility(View.GONE);
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for(int i=currentCount; i<colCount; ++i) {
			LBMoreGameListColView col = (LBMoreGameListColView) inflater.inflate(
					R.layout.lbmoregame_view_apps_list_col_layout, null);
			addView(col, colWidth, LayoutParams.WRAP_CONTENT);
		}
		
		for(int i=0; i<colCount; ++i)
			getChildAt(i).setVisibility(View.VISIBLE);
	}
	
}
