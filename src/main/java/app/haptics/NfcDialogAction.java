package app.haptics;

import android.content.Intent;
import android.provider.Settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * OK of the NFC dialogs. Kind 1 (NFC is off) opens the NFC settings; kind 2 (no NFC on this device)
 * closes the screen, since no document can be read here.
 */
public final class NfcDialogAction extends Lambda implements Function0 {
	public final NfcReaderActivity activity;
	public final int kind;

	public NfcDialogAction(NfcReaderActivity activity, int kind) {
		super(0);
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public final Object invoke() {
		if (kind == 1) {
			activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
		} else {
			activity.finish();
		}
		return Unit.INSTANCE;
	}
}
