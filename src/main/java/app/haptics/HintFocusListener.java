/*
 * Focus listener for an input field on the access-key screen. When the field gains focus, it sets
 * a hint from a string resource and asks the activity's input method manager to show the soft
 * keyboard for that field. When the field loses focus, it clears the hint again.
 */
package app.haptics;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralbevan.android.emrtdconnectorapp.activity.InputAccessKeyActivity;

public final class HintFocusListener implements View.OnFocusChangeListener {
	public final EditText editText;
	public final InputAccessKeyActivity activity;
	public final int hintResId;

	public HintFocusListener(EditText editText, InputAccessKeyActivity inputAccessKeyActivity, int hintResId) {
		super();
		this.editText = editText;
		this.activity = inputAccessKeyActivity;
		this.hintResId = hintResId;
	}

	@Override
	public final void onFocusChange(View view, boolean focused) {
		EditText editText = this.editText;
		InputAccessKeyActivity inputAccessKeyActivity = activity;
		// Show the hint and the keyboard only while the field has focus.
		if (focused) {
			editText.setHint(inputAccessKeyActivity.getString(hintResId));
			((InputMethodManager) inputAccessKeyActivity.inputMethodManager.getValue()).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			editText.setHint(null);
		}
	}
}
