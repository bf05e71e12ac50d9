package app.haptics;

import com.ralbevan.android.emrtdconnectorapp.activity.MainActivity;

import kotlin.jvm.functions.Function0;

/** Runs the action when posted, unless the screen is closing by then. */
public final class PostedAction implements Runnable {
	public final MainActivity activity;
	public final Function0 action;

	public PostedAction(MainActivity activity, Function0 action) {
		this.activity = activity;
		this.action = action;
	}

	@Override
	public final void run() {
		if (!activity.isFinishing()) {
			action.invoke();
		}
	}
}
