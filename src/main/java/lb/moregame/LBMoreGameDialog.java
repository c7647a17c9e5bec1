/*
 * Shows the more-game listing in a full-screen dialog and keeps at most one open through a static
 * reference. show opens it only when the data center has apps, and otherwise opens a fallback URL.
 * Static listeners hear when it opens and when it is dismissed, and dismissal releases the
 * embedded LBMoreGameView.
 */
package lb.moregame;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.fenvabex.sdk.moregame.R;

import java.util.ArrayList;
import java.util.List;

public class LBMoreGameDialog extends Dialog
{
	/**
	 * The open dialog; dismiss clears it so that show can open a new one afterwards.
	 */
	private static LBMoreGameDialog dialog = null;
	private static List<LBMoreGameDialogEvent> moregameEventCallbackList = new ArrayList<LBMoreGameDialogEvent>();
	
	private LBMoreGameView moregameView;
	
	/** 显示独立的MoreGame */
	public static boolean show(String defUrl)
	{
		// 没有MoreGame数据就跳转默认页面
		LBMoreGameData moreGameData = LBMoreGameDataCenter.getInstance().getCurrentMoreGameData();
		// With null data or zero apps, defUrl is opened and false returned without creating a
		// dialog.
		if (moreGameData == null || moreGameData.getAppInfoList().size() == 0)
		{
			Utils.openURL(defUrl);
			return false;
		}
		
		// If a dialog is already open, show returns true without notifying the listeners again.
		if (dialog == null)
		{
			eventCallbackMoreGameShow();
			dialog = new LBMoreGameDialog();
			dialog.show();
		}
		
		return true;
	}
	
	public static void close()
	{
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}
	
	public LBMoreGameDialog()
	{
		super(Utils.getActivity(), R.style.lbmoregame_dialog_style);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lbmoregame_dialog_layout);
		
		// 对话框大小
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		Point pt = Utils.getScreenSize();
		// The window is sized to the full dimensions from Utils.getScreenSize.
		lp.width = pt.x;
		lp.height = pt.y;
		window.setAttributes(lp);
		
		// 点屏幕不能关闭对话框
		setCanceledOnTouchOutside(false);
		
		// 查找 MoreGame View
		this.moregameView = (LBMoreGameView) findViewById(R.id.lbmoregame_dialog_view);
		
		// 查找并设置关闭按钮
		ImageButton closeButton = (ImageButton) findViewById(R.id.lbmoregame_dialog_close_button);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LBMoreGameDialog.this.dismiss();
			}
		});
	}
	
	@Override
	public void dismiss()
	{
		// Every dismissal, whether from the close button, close() or a cancel, notifies close
		// listeners and releases the view before clearing the static reference.
		eventCallbackMoreGameClose();
		this.moregameView.release();
		super.dismiss();
		dialog = null;
	}
	
	// MoreGameEvent
	public static void eventCallbackMoreGameShow()
	{
		for (LBMoreGameDialogEvent event : moregameEventCallbackList)
		{
			event.onShow();
		}
	}
	
	public static void eventCallbackMoreGameClose()
	{
		for (LBMoreGameDialogEvent event : moregameEventCallbackList)
		{
			event.onClose();
		}
	}
	
	public static void addMoreGameEventCallback(LBMoreGameDialogEvent event)
	{
		// Listeners are static, so they outlive each dialog until removed or cleared.
		moregameEventCallbackList.add(event);
	}
	
	public static void removeMoreGameEventCallback(LBMoreGameDialogEvent event)
	{
		moregameEventCallbackList.remove(event);
	}
	
	public static void clearMoreGameEventCallback()
	{
		moregameEventCallbackList.clear();
	}
	
	// Interface:LBMoreGameDialogEvent
	public interface LBMoreGameDialogEvent
	{
		void onShow();
		void onClose();
	}
}
