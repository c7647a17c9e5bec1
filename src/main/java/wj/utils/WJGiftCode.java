/*
 * An EditText for gift codes that strips every character except ASCII letters and digits and caps
 * input at CODE_LENGTH characters. A text watcher reports a full code to the listener and disables
 * the parent dialog's confirm button whenever the text is shorter.
 */
package wj.utils;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 礼包码输入框 (wjverification_layout 中的 verificationInput): 只接受字母和数字, 长度固定为 CODE_LENGTH
 * 输入满 CODE_LENGTH 位时回调 onComplete, 不足时禁用对话框的确认按钮
 */
public class WJGiftCode extends EditText {

	public interface GiftCodeInputListener {
		void onComplete(String content);
	}

	public static final int CODE_LENGTH = 8;

	private WJGiftCodeDialog parentDialog = null;
	private GiftCodeInputListener listener = null;

	public WJGiftCode(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		// Filters run in array order, so the length cap applies to the text that survives the
		// character filter.
		setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder sb = new StringBuilder();
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
						sb.append(c);
					}
				}
				// Returning null accepts the input as is; otherwise the filtered text replaces it,
				// so pasting "ab-12" inserts "ab12".
				return sb.length() == end - start ? null : sb;
			}
		}, new InputFilter.LengthFilter(CODE_LENGTH) });
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The button is only disabled here; nothing in this watcher enables it at full
				// length.
				if (s.length() >= CODE_LENGTH) {
					if (listener != null) {
						listener.onComplete(s.toString());
					}
				} else if (parentDialog != null) {
					parentDialog.setButtonEnabled(WJGiftCodeDialog.CONFIRM_BUTTON_TAG, false);
				}
			}
		});
	}

	public void setParentDialog(WJGiftCodeDialog dialog) {
		parentDialog = dialog;
	}

	public void setOnCompleteListener(GiftCodeInputListener listener) {
		this.listener = listener;
	}

	public String getInput() {
		return getText().toString();
	}
}
