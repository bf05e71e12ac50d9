/*
 * Builds the ScanInput for the start screen. It makes one https prefix per supported deep-link
 * host, each followed by the supported path, and collects the prefixes into a set. QR code is the
 * only barcode format it requests.
 */
package app.haptics;

import com.ralbevan.android.emrtdconnectorapp.R;
import com.ralbevan.android.emrtdconnectorapp.activity.StartActivity;
import com.kurzdigital.android.zxingcpp.ZxingCpp;

import java.util.ArrayList;
import java.util.Set;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ScanInputProvider extends Lambda implements Function0 {
	public final StartActivity activity;

	public ScanInputProvider(StartActivity startActivity) {
		super(0);
		this.activity = startActivity;
	}

	@Override
	public final Object invoke() {
		StartActivity startActivity = this.activity;
		String string = startActivity.getString(R.string.supported_deep_link_path);
		String[] stringArray = startActivity.getResources().getStringArray(R.array.supported_deep_link_hosts);
		ArrayList prefixes = new ArrayList(stringArray.length);
		int length = stringArray.length;
		for (int i = 0; i < length; i++) {
			prefixes.add("https://" + stringArray[i] + string);
		}
		Set textPrefixes = kotlin.collections.CollectionsKt.toSet(prefixes);
		return new ScanInput(textPrefixes, kotlin.collections.SetsKt.setOf(ZxingCpp.Format.QR_CODE));
	}
}
