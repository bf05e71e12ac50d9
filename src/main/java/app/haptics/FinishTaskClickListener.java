package app.haptics;

import android.view.View;

import com.ralbevan.android.emrtdconnectorapp.activity.ResultActivity;

import java.text.SimpleDateFormat;

/**
 * Every index does the same thing: it closes the result screen and removes its task from the
 * recent tasks list.
 */
public final class FinishTaskClickListener implements View.OnClickListener {
	public final int index;
	public final ResultActivity activity;

	public FinishTaskClickListener(ResultActivity resultActivity, int i) {
		super();
		this.index = i;
		this.activity = resultActivity;
	}

	@Override
	public final void onClick(View view) {
		SimpleDateFormat format;
		ResultActivity resultActivity;
		switch (this.index) {
			case 0:
				format = ResultActivity.passportDateFormat;
				resultActivity = activity;
				resultActivity.finishAndRemoveTask();
				return;
			default:
				format = ResultActivity.passportDateFormat;
				resultActivity = activity;
				resultActivity.finishAndRemoveTask();
				return;
		}
	}
}
