package app.haptics;

import android.content.Context;

import com.ralbevan.android.emrtdconnectorapp.activity.InputAccessKeyActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Lazy value provider for InputAccessKeyActivity: the input method manager that HintFocusListener
 * asks for the soft keyboard.
 */
public final class InputMethodManagerProvider extends Lambda implements Function0 {
	public final InputAccessKeyActivity activity;

	public InputMethodManagerProvider(InputAccessKeyActivity inputAccessKeyActivity) {
		super(0);
		this.activity = inputAccessKeyActivity;
	}

	@Override
	public final Object invoke() {
		return activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
