package wj.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.Message;
import android.widget.RelativeLayout;

/**
 * 与主Activity进行交界的接口 包括上下文对象 甚至与xml中声明的ui同级 主要用于能够打开各类页面或对话框
 */
public interface WJUtilsInterface {

	/**
	 * 为了调用其它模块（如onActivityResult）已打开窗口
	 * 
	 * @return 当前的activity
	 */
	public Activity getActivity();

	/**
	 * 布局
	 */
	public RelativeLayout getLayout();

	/**
	 * 打开更多游戏
	 * 
	 * @param pkgName
	 */
	public void moregameAppClicked(String pkgName);

	/**
	 * 该函数在更多的游戏对话框被打开前调用
	 */
	public void moregameDialogOpened();

	/**
	 * XmlUtils reads the synced product list from the external files directory when this is true,
	 * and from internal files otherwise.
	 */
	public boolean isUnity();

	/**
	 * Part of the same Unity bridge as isUnity().
	 */
	public void unityCallback(int type, String callbackObject, int delayTime);

	/**
	 * 在WJUtils内部页面被准备着打开时调用这个函数
	 */
	public boolean onShowARCameraDialog(Uri imgUri, String pdfFilename);

	/**
	 * 在AR摄像点击完成后，点击返回按钮时调用这个函数
	 */
	public boolean onARCameraComplete(String pdfFilename);

	/**
	 * 在显示AR教程页面之前被调用(如果返回false，则不会再显示)
	 */
	public boolean onBeforeShowARDialogPrompt(String dialogPromptUrl);

	/**
	 * 在IAP支付成功后调用这个函数
	 *
	 * @param productId
	 */
	public void iapSuccess(String productId);

	/**
	 * handle 通道线程可以在此拦截消息的处理
	 * @return false 继续进行handle处理消息 true 不进行handle处理消息
	 */
	public boolean onBeforeHandleMessage(Message msg);

	/**
	 * 在该函数中处理String类型返回包
	 * @param msgId
	 * @param pkgData
	 */
	public String onBeforeHandleRetStringMessage(int msgId, String pkgData);
}
