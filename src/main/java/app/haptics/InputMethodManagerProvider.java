package app.haptics;

import android.content.Context;

import com.ralbevan.android.emrtdconnectorapp.activity.InputAccessKeyActivity;

/**
 * Lazy value provider for InputAccessKeyActivity: the input method manager that HintFocusListener
 * asks for the soft keyboard.
 */
public final class InputMethodManagerProvider extends A1.i_2 implements z1.a_2 {
	public final InputAccessKeyActivity activity;

	public InputMethodManagerProvider(InputAccessKeyActivity inputAccessKeyActivity) {
		super(0);
		this.activity = inputAccessKeyActivity;
	}

	@Override
	public final Object a() {
		return activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
