/*
 * Click listener that finishes the given ResultActivity and removes its task. Index 0 and every
 * other index run the same steps, so the stored index does not change the behaviour.
 */
package app.haptics;

import android.view.View;

import com.ralbevan.android.emrtdconnectorapp.activity.ResultActivity;

public final class FinishTaskClickListener implements View.OnClickListener {
	public final int index;
	public final ResultActivity activity;

	public FinishTaskClickListener(ResultActivity resultActivity, int index) {
		super();
		this.index = index;
		this.activity = resultActivity;
	}

	@Override
	public final void onClick(View view) {
		ResultActivity resultActivity;
		switch (this.index) {
			case 0:
				resultActivity = activity;
				resultActivity.finishAndRemoveTask();
				return;
			default:
				resultActivity = activity;
				resultActivity.finishAndRemoveTask();
				return;
		}
	}
}
