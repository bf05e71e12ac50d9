package app.haptics;

import android.content.Intent;
import android.net.Uri;

import com.ralbevan.android.emrtdconnectorapp.activity.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Starts the main screen again with the link it was opened with, so that the NFC adapter is looked
 * up anew, and closes this one.
 */
public final class RelaunchAction extends Lambda implements Function0 {
	public final Uri data;
	public final MainActivity activity;

	public RelaunchAction(Uri data, MainActivity activity) {
		super(0);
		this.data = data;
		this.activity = activity;
	}

	@Override
	public final Object invoke() {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.setData(data);
		activity.startActivity(intent);
		activity.finish();
		return Unit.INSTANCE;
	}
}
