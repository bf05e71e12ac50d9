package app.haptics;

import android.nfc.NfcAdapter;

import com.ralbevan.android.emrtdconnectorapp.activity.MainActivity;

/**
 * Runs once a chip is handed to the connector, after the activity has resumed again: no further
 * tag is dispatched to the screen until the next start.
 */
public final class ConnectedAction implements Runnable {
	public final MainActivity activity;

	public ConnectedAction(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		NfcAdapter nfcAdapter = activity.nfcAdapter;
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(activity);
		}
	}
}
