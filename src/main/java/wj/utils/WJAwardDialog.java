/*
 * Full-screen dialog that shows a title and a web page, keeping at most one instance open through
 * the static show and close methods. onCreate sizes the window to WJUtils.getScreenSize, shows a
 * "Loading..." placeholder, and loads the real URL after one second. dismiss cancels that pending
 * load, blanks the WebView, reports the action tag to the callback, and clears the static
 * reference. Because dismiss is overridden, the back button, close(), and a new show all pass
 * through the same cleanup.
 */
package wj.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import wj.utils.base.R;

public class WJAwardDialog extends Dialog {
	
	public interface Callback {
		void onClose(int tag);
	}
	
	private String awardUrl;
	private String title;
	private Handler handler;
	private int actionTag = 0;
	private Callback callback = null;
	
	/**
	 * The dialog opened by show; dismiss resets it to null, so close() acts only on a live dialog.
	 */
	private static WJAwardDialog dialog = null;
	
	
	public static boolean show(Context context, String awardUrl, String title){
		// Uses action tag 0 and no callback, so closing reports nothing.
		return show(context, awardUrl, title, 0, null);
	}
	
	public static boolean show(Context context, String awardUrl, String title, int actionTag, Callback callback){
		// Dismissing the old dialog first fires its callback before the new one appears; the
		// method always returns true.
		close();
		dialog = new WJAwardDialog(context, awardUrl, title, actionTag, callback);
		dialog.show();
		return true;
	}
	
	public static void close(){
		if(dialog!=null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	public WJAwardDialog(Context context, String awardUrl, String title, int actionTag, Callback callback) {
		super(context, R.style.wj_dialog_style);
		this.awardUrl = awardUrl;
		this.title = title;
		this.actionTag = actionTag;
		this.callback = callback;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window window = getWindow();
		setContentView(R.layout.wjaward_layout);
		WindowManager.LayoutParams params = window.getAttributes();
		
		Point size = WJUtils.getScreenSize();
		params.width = size.x;
		params.height = size.y;
		window.setAttributes(params);
		
		// Only the back button in the layout or the system back key can close it.
		setCanceledOnTouchOutside(false);
		
		ImageButton btnBack = (ImageButton)findViewById(R.id.btnAwardBack);
		btnBack.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WJAwardDialog.this.dismiss();
			}
		});
		
		WebView webView = (WebView)findViewById(R.id.webViewAward);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) { // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
				view.loadUrl(url);
				return true;
			}
		});
		
		// The placeholder shows at once; the real URL loads 1000 ms later through the handler,
		// which lets dismiss cancel the load.
		webView.loadData("<html><body>Loading...</body></html>", "text/html", "UTF-8");
		
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				WebView webView = (WebView)findViewById(R.id.webViewAward);
				webView.loadUrl(awardUrl);
			}
		}, 1000);
		
		TextView titleView = (TextView)findViewById(R.id.textAwardTitle);
		titleView.setText(title);
	}

	@Override
	public void dismiss() {

		if (handler != null) {
			// Removing every pending runnable stops the delayed load from running on a dismissed
			// dialog.
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
		
		WebView webView = (WebView)findViewById(R.id.webViewAward);
		webView.stopLoading();
		webView.loadUrl("about:blank");
		webView.freeMemory();
		
		if(callback != null){
			// The callback runs before the window closes and receives the tag given to show.
			callback.onClose(actionTag);
		}
		
		super.dismiss();
		
		// Cleared here too, so a dialog closed by its own button does not leave a stale static
		// reference.
		dialog = null;
	}
	
	
}
