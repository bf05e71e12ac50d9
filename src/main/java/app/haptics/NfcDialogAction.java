package app.haptics;

import android.content.Intent;
import android.provider.Settings;

import kotlin.Unit;

/**
 * OK of the NFC dialogs. Kind 1 (NFC is off) opens the NFC settings; kind 2 (no NFC on this device)
 * closes the screen, since no document can be read here.
 */
public final class NfcDialogAction extends A1.i_2 implements z1.a_2 {
	public final NfcReaderActivity activity;
	public final int kind;

	public NfcDialogAction(NfcReaderActivity activity, int kind) {
		super(0);
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public final Object a() {
		if (kind == 1) {
			activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
		} else {
			activity.finish();
		}
		return Unit.INSTANCE;
	}
}
