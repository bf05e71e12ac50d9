package app.haptics;

import com.ralbevan.android.emrtdconnectorapp.activity.MainActivity;

/** Runs the action when posted, unless the screen is closing by then. */
public final class PostedAction implements Runnable {
	public final MainActivity activity;
	public final z1.a_2 action;

	public PostedAction(MainActivity activity, z1.a_2 action) {
		this.activity = activity;
		this.action = action;
	}

	@Override
	public final void run() {
		if (!activity.isFinishing()) {
			action.a();
		}
	}
}
