/*
 * Activity result contract for the code scanner. createIntent turns a ScanInput into ScanActivity
 * extras: the barcode format names and the expected text prefixes, both as string arrays.
 * parseResult maps the returned result code to a ScanStatus and collects the "CODE_TEXT" and
 * "JPEG" extras into a ScanOutput; both are null when the intent is null.
 */
package app.haptics;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.ralbevan.android.emrtdconnectorapp.activity.ScanActivity;
import com.kurzdigital.android.zxingcpp.ZxingCpp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import kotlin.enums.EnumEntries;

public final class ScanContract extends ActivityResultContract<ScanInput, ScanOutput> {
	@Override
	public final ScanOutput parseResult(int resultCode, Intent intent) {
		EnumEntries<ScanStatus> entries = ScanStatus.ENTRIES;
		ScanStatus status = null;
		Iterator<ScanStatus> iterator = entries.iterator();
		// A linear search takes the first status whose resultCode equals the returned code; a code
		// that no entry declares ends as CANCELED.
		while (true) {
			if (!iterator.hasNext()) break;
			ScanStatus candidate = iterator.next();
			if (candidate.resultCode == resultCode) {
				status = candidate;
				break;
			}
		}
		if (status == null) {
			status = ScanStatus.CANCELED;
		}
		return new ScanOutput(status, intent != null ? intent.getStringExtra("CODE_TEXT") : null, intent != null ? intent.getByteArrayExtra("JPEG") : null);
	}

	@Override
	public final Intent createIntent(Context context, ScanInput input) {
		Intent intent = new Intent(context, ScanActivity.class);
		Set formats = input.formats;
		ArrayList formatNames = new ArrayList(formats.size());
		Iterator it = formats.iterator();
		while (it.hasNext()) {
			// Formats travel as enum names, so QR_CODE is sent as the string "QR_CODE".
			formatNames.add(((ZxingCpp.Format) it.next()).name());
		}
		intent.putExtra("ZXING_FORMATS", (String[]) formatNames.toArray(new String[0]));
		Set textPrefixes = input.textPrefixes;
		intent.putExtra("EXPECTED_PREFIXES", (String[]) textPrefixes.toArray(new String[0]));
		return intent;
	}
}
