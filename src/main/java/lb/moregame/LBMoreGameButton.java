/*
 * A floating "more games" button that cycles through promoted app icons every five seconds and
 * sits at the bottom right of the layout from Utils.getAbsLayout. One shared instance is inflated
 * on first request. Its visibility depends on three things: the caller's show/hide request
 * (isShowing), the activity lifecycle (isPaused), and the enabled flag in LBMoreGameDataCenter.
 * showMe attaches the view only when all three allow it, and hideMe detaches it. Data-center
 * updates swap in new app data, and a click opens LBMoreGameDialog with the URL last passed to
 * show.
 */
package lb.moregame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvabex.sdk.moregame.R;

/**
 * 悬浮更多游戏类
 */
public class LBMoreGameButton extends LinearLayout {
	private static final int MORE_GAME_DEFAULT_BUTTON_RESOURCE_ID = R.drawable.moregame_defaultbutton;
	private static LBMoreGameButton instance = null;

	/**
	 * Inflates with the activity current at the first call and caches the view, so later calls
	 * return that same view without inflating again.
	 */
	public static LBMoreGameButton getInstance() {
		if (instance == null) {
			instance = (LBMoreGameButton) LayoutInflater.from(Utils.getActivity()).inflate(R.layout.lbmoregame_button_layout, null);
		}
		return instance;
	}

	public static boolean isInstanced() {
		return instance != null;
	}

	/**
	 * Only stores context and attributes, because child views are not available until
	 * onFinishInflate.
	 */
	public LBMoreGameButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * isShowing records the caller's show/hide request and isPaused records the lifecycle state;
	 * showMe checks both, so each can hide the button without losing the other.
	 */
	private boolean isShowing;
	private boolean isPaused;
	private String defUrl;
	private ImageButton button;
	private ImageButton buttonText;
	private String showingAppId;
	private LBMoreGameData moregameData;
	/**
	 * Index into the app list of the icon to show on the next refresh; it wraps to 0 when it
	 * passes the end of the list.
	 */
	private int nextImageIndex = 0;
	private static final long IMAGE_REPEAT_TIME = 5000;

	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onFinishInflate() {
		super.onFinishInflate();
		Utils.setLogDebugEnabled(false);
		// Starting hidden is required because showMe only acts when visibility is INVISIBLE, so
		// this state lets the first show attach the view.
		setVisibility(INVISIBLE);
		isShowing = false;
		button = findViewById(R.id.lbmoregame_button_image);
		button.setImageResource(MORE_GAME_DEFAULT_BUTTON_RESOURCE_ID);
		buttonText = findViewById(R.id.lbmoregame_button_text_image);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getVisibility() != INVISIBLE) {
					LBMoreGameDialog.show(defUrl);
				}
			}
		});
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Press dims the image to alpha 180 and release restores 255; returning false
				// leaves the event unconsumed so the click listener still runs.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						button.setImageAlpha(255);
					} else {
						button.setAlpha(255);
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						button.setImageAlpha(180);
					} else {
						button.setAlpha(180);
					}
				}
				return false;
			}
		});
		moregameData = LBMoreGameDataCenter.getInstance().getCurrentMoreGameData();
		// Starts the icon rotation; the runnable reposts itself every time it runs, so the loop
		// continues on its own.
		postDelayed(autoRefreshButton, IMAGE_REPEAT_TIME);
		LBMoreGameDataCenter.getInstance().addUpdateMoreGameXmlCallback(new LBMoreGameDataCenter.UpdateMoreGameXmlDataCallback() {
			@Override
			public void onCompleted(LBMoreGameData newData, boolean isFromCache) {
				Utils.LogDebug("lbmoregame button xmldata changed.");
				moregameData = newData;
				// Visibility is read before showMe, which may switch it to VISIBLE and refresh by
				// itself; only a button that was already visible is rechecked against the enabled
				// flag or refreshed here.
				boolean bVisible = getVisibility() == VISIBLE;
				showMe();
				if (bVisible) {
					if (!LBMoreGameDataCenter.getInstance().isMoregameEnabled()) {
						Utils.LogDebug("More game Enabled False");
						hideMe();
					} else {
						refreshButton();
					}
				}
			}

			@Override
			public void onStarted() {
			}

			@Override
			public void onFailed(String errorMessage) {
			}
		});
	}

	/**
	 * x and y are right and bottom margins in pixels, and -1 selects defaults. For example, at
	 * density 2 with height 100, bottomDis = -100 + 10 = -90, which pushes the button below the
	 * parent's bottom edge; a visible text style adds 26, giving -64.
	 */
	public void show(String url, int x, int y, int width, int height, char btnStyle) {
		Log.d("LBMG", "lbmoregame button show.");
		this.defUrl = url;
		Utils.getScreenSize();
		int defaultDis = Utils.dip2px(5);
		int rightDis;
		int bottomDis;
		if (x == -1) {
			rightDis = defaultDis;
		} else {
			rightDis = x;
		}
		if (y == -1) {
			bottomDis = -1 * height + defaultDis;
			if (btnStyle != '0') {
				bottomDis += Utils.dip2px(13);
			}
		} else {
			bottomDis = y;
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, rightDis, bottomDis);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.setLayoutParams(layoutParams);
		LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
		buttonLayoutParams.width = width;
		buttonLayoutParams.height = height;
		button.setLayoutParams(buttonLayoutParams);
		// Style '0' hides the text image, '2' uses the black text drawable, and any other value
		// uses the default one; the text image is then given the same size as the button.
		if (btnStyle == '0') {
			buttonText.setVisibility(INVISIBLE);
		} else if (btnStyle == '2') {
			buttonText.setImageResource(R.drawable.moregame_defaultbutton_text_black);
		} else {
			buttonText.setImageResource(R.drawable.moregame_defaultbutton_text);
		}
		LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) buttonText.getLayoutParams();
		textLayoutParams.width = width;
		textLayoutParams.height = height;
		buttonText.setLayoutParams(textLayoutParams);
		isShowing = true;
		showMe();
	}

	private void showMe() {
		// Once the view is visible, the INVISIBLE check makes repeated calls do nothing, so the
		// view is never added twice and the icon is not re-rotated.
		if (isShowing && !isPaused && LBMoreGameDataCenter.getInstance().isMoregameEnabled()) {
			if (getVisibility() == INVISIBLE) {
				setVisibility(VISIBLE);
				if (getParent() == null) {
					Utils.getAbsLayout().addView(this);
				}
				refreshButton();
			}
		}
	}

	public void showOnResume() {
		Log.d("LBMG", "lbmoregame button showOnResume.");
		isPaused = false;
		if (isShowing) {
			showMe();
		}
	}

	public void hide() {
		Log.d("LBMG", "lbmoregame button hide.");
		isShowing = false;
		hideMe();
	}

	private void hideMe() {
		setVisibility(INVISIBLE);
		if (getParent() != null) {
			Utils.getAbsLayout().removeView(this);
		}
	}

	/**
	 * Only isPaused changes, so isShowing survives the pause and showOnResume can bring the button
	 * back.
	 */
	public void hideOnPause() {
		isPaused = true;
		if (isShowing) {
			hideMe();
		}
	}

	private Runnable autoRefreshButton = new Runnable() {
		@Override
		public void run() {
			refreshButton();
			postDelayed(autoRefreshButton, IMAGE_REPEAT_TIME);
		}
	};

	/**
	 * Requests the icon at nextImageIndex, then advances with wraparound and preloads the
	 * following icon. With 3 apps and index 2, it shows app 2, sets the index to 0 and preloads
	 * app 0. The first bounds check covers a list that shrank after a data update.
	 */
	private void refreshButton() {
		if (isShowing && moregameData != null && moregameData.getAppInfoList().size() != 0) {
			if (nextImageIndex >= moregameData.getAppInfoList().size()) {
				nextImageIndex = 0;
			}
			// Recorded before the asynchronous request so the callback can tell whether its bitmap
			// is still the one wanted.
			showingAppId = moregameData.getAppInfoList().get(nextImageIndex).getAppID();
			moregameData.getAppInfoList().get(nextImageIndex).getIconBitmap(iconBitmapCallback);
			nextImageIndex++;
			if (nextImageIndex >= moregameData.getAppInfoList().size()) {
				nextImageIndex = 0;
			}
			// preload the icon shown next
			moregameData.getAppInfoList().get(nextImageIndex).getIconBitmap(null);
		}
	}

	private LBMoreGameData.GetIconBitmapCallback iconBitmapCallback = new LBMoreGameData.GetIconBitmapCallback() {
		@Override
		public void onCompleted(LBMoreGameData.AppInfo appInfo, Bitmap bitmap, boolean isFromCache) {
			// Drops bitmaps that arrive for an app other than the one most recently requested,
			// such as a slow load finishing after the next rotation.
			if (appInfo.getAppID().equals(showingAppId)) {
				button.setImageBitmap(bitmap);
			}
		}

		@Override
		public void onFailed(LBMoreGameData.AppInfo appInfo) {
		}
	};
}
