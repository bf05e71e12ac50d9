package app.haptics;

import android.net.Uri;

import com.ralbevan.android.emrtdconnectorapp.activity.StartActivity;

/**
 * Serves the start screen in two roles: as a splash-screen condition and as the scan result
 * callback. The splash stays visible while the activity's referrerHandled flag is true. A scan
 * result has its text opened as a deep link, passing false as the first argument.
 */
public final class StartResultCallback implements androidx.core.splashscreen.SplashScreen.KeepOnScreenCondition, androidx.activity.result.ActivityResultCallback {
	public final StartActivity activity;

	public StartResultCallback(StartActivity startActivity) {
		super();
		this.activity = startActivity;
	}

	@Override
	public final boolean shouldKeepOnScreen() {
		return activity.referrerHandled;
	}

	@Override
	public final void onActivityResult(Object obj) {
		ScanOutput scanOutput = (ScanOutput) obj;
		StartActivity startActivity = activity;
		String codeText = scanOutput.codeText;
		Uri uri = null;
		// Open the scanned code only if it parses as a URI.
		if (codeText != null) {
			try {
				// Uri.parse does not validate its input, so any non-null text gives a URI; the
				// catch turns any thrown error into no action.
				uri = Uri.parse(codeText);
			} catch (Throwable e) {
				uri = null;
			}
		}
		if (uri != null) {
			startActivity.openDeepLink(false, uri);
		}
	}
}
