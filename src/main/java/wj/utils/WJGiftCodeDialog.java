/*
 * Dialog where the user types a gift code into a WJGiftCode view. Confirm stays disabled until the
 * input reports completion, then posts the version and code through WJUtils' NoHttp request queue.
 * The JSON "status" field picks the outcome. Status 1 alerts success, passes the code to
 * WJUtils.onGiftCodeSuccess and closes the dialog. Status 2 alerts that the code is used, and
 * anything else alerts that it is invalid. A network failure shows its own alert, and
 * WJUtils.cpp_actionvoid is called when the request starts and when it finishes.
 */
package wj.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

import wj.utils.base.R;

public class WJGiftCodeDialog extends Dialog {
	/**
	 * Tags understood by setButtonEnabled; any other value is ignored.
	 */
	public static final int CONFIRM_BUTTON_TAG = 4001;
	public static final int CLOSE_BUTTON_TAG = 4002;

	private static final String verificationApiVersion = "1.0";
	private static final String verificationUrl = "https://redeem.example/api/codes";

	/**
	 * Set by show and cleared by close; close dismisses only the dialog this field holds.
	 */
	private static WJGiftCodeDialog dialog = null;

	public WJGiftCodeDialog(Context context) {
		super(context, R.style.wj_verification_style);
	}

	public static boolean show(Context context){
		dialog = new WJGiftCodeDialog(context);
		dialog.show();

		return true;
	}

	public static void close(){
		if(dialog!=null){
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wjverification_layout);

		setCanceledOnTouchOutside(false);

		// Input
		WJGiftCode input = (WJGiftCode)findViewById(R.id.verificationInput);
		input.setParentDialog(this);
		// Completion is the only event that enables Confirm.
		input.setOnCompleteListener(new WJGiftCode.GiftCodeInputListener() {
			@Override
			public void onComplete(String content) {
				WJLog.LOGD("User Has Finished the Verification Code");
				setButtonEnabled(WJGiftCodeDialog.CONFIRM_BUTTON_TAG, true);
			}
		});

		// Confirm Button
		ImageButton confirmButton = (ImageButton)findViewById(R.id.btnVerificationConfirm);
		confirmButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validateCode();
			}
		});
		// Confirm starts disabled, so no request can be sent before the input reports a complete
		// code.
		setButtonEnabled(WJGiftCodeDialog.CONFIRM_BUTTON_TAG, false);

		// Close Button
		ImageButton closeButton = (ImageButton)findViewById(R.id.btnVerificationClose);
		closeButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WJGiftCodeDialog.close();
			}
		});

		// Asks for the soft keyboard to be visible as soon as the dialog's window shows.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	public void setButtonEnabled(int buttonTag, boolean enabled) {
		if (buttonTag == CONFIRM_BUTTON_TAG) {
			ImageButton confirmButton = (ImageButton)findViewById(R.id.btnVerificationConfirm);
			// Clickable and enabled are set together, so a disabled button neither reacts to taps
			// nor looks active.
			confirmButton.setClickable(enabled);
			confirmButton.setEnabled(enabled);
		} else if (buttonTag == CLOSE_BUTTON_TAG) {
			ImageButton closeButton = (ImageButton)findViewById(R.id.btnVerificationClose);
			closeButton.setClickable(enabled);
			closeButton.setEnabled(enabled);
		}
	}


	public void validateCode() {

		WJGiftCode input = (WJGiftCode) findViewById(R.id.verificationInput);
		// Sends whatever the input holds at tap time; this method does no local format check.
		final String code = input.getInput();
		WJLog.LOGD("Verification Code: " + code);

		// NOHTTP 实现
		Request<String> request = NoHttp.createStringRequest(verificationUrl, RequestMethod.POST);
		request.add("version", verificationApiVersion);
		request.add("code", code);
		RequestQueue requestQueue = WJUtils.getNoHttpRequestQueue();
		// 0 is the request id handed back as "what" to each listener method.
		requestQueue.add(0, request, new OnResponseListener<String>() {
			@Override
			public void onStart(int what) {
				String msg = getContext().getString(R.string.gift_code_in_progress);
				// Passes the localized in-progress text with code 9; onFinish later calls the same
				// method with 10 and an empty string.
				WJUtils.cpp_actionvoid(9, msg);
			}

			@Override
			public void onSucceed(int what, Response<String> response) {
				// A response the library marks unsuccessful falls through here with no alert;
				// onFinish still runs.
				if (response.isSucceed()) {
					String result = response.get();
					WJLog.LOGD("Verfication Response : " + result);
					// Stays -1 when the body is not JSON or lacks an int "status", so a body like
					// "oops" takes the invalid-code branch. {"status":2} takes the used-code
					// branch.
					int status = -1;
					try {
						JSONObject json = new JSONObject(result);
						status = json.getInt("status");
					} catch (JSONException e) {
						e.printStackTrace();
						WJLog.LOGD("Illegal Json Format in Response.");
					}

					if (status == 1) {
						// Success
						String title = getContext().getString(R.string.gift_code_success);
						String msg = getContext().getString(R.string.gift_code_unlock_functionality);
						WJUtils.alert(title, msg);
						// Receives the code exactly as entered; the dialog closes only on this
						// branch, so after a used or invalid code the user can retry.
						WJUtils.onGiftCodeSuccess(code);
						WJGiftCodeDialog.close();
					} else if (status == 2) {
						// Used
						String title = getContext().getString(R.string.gift_code_failure);
						String msg = getContext().getString(R.string.gift_code_used);
						WJUtils.alert(title, msg);
					} else {
						// Invalid
						String title = getContext().getString(R.string.gift_code_failure);
						String msg = getContext().getString(R.string.gift_code_invalid);
						WJUtils.alert(title, msg);
					}
				}
			}

			@Override
			public void onFailed(int what, Response<String> response) {
				// Logs the HTTP response code, then shows the network-failure alert; the dialog
				// stays open.
				WJLog.LOGD("Verification Failed. Response Code : " + response.getHeaders().getResponseCode());
				String title = getContext().getString(R.string.gift_code_failure);
				String msg = getContext().getString(R.string.gift_code_network_failure);
				WJUtils.alert(title, msg);
			}

			@Override
			public void onFinish(int what) {
				// Runs after both success and failure, pairing with the onStart call.
				WJUtils.cpp_actionvoid(10, "");
			}
		});
	}
}
