package app.haptics;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the device declares NFC hardware. A device that does, but has no NFC adapter at the
 * moment, may get it back; one that does not can never read a chip.
 */
public final class NfcSupport {
	public final Context context;

	private NfcSupport(Context context) {
		this.context = context;
	}

	public static NfcSupport of(Context context) {
		return new NfcSupport(context);
	}

	public boolean isDeclared() {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
	}
}
