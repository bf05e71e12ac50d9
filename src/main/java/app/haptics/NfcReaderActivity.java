/*
 * Base activity, cast to MainActivity throughout, that receives NFC tags through foreground
 * dispatch and starts a chip session. onResume fetches the default adapter; if there is none, it
 * either reports that NFC is unsupported or disables the start controls and schedules a relaunch.
 * enableNfcDispatch publishes whether NFC is on and registers for IsoDep tags, and onPause
 * unregisters. Each IsoDep tag that reaches onNewIntent becomes a JSON access key, built from the
 * access number or from the document number and dates, and goes to the view model's ChipConnector
 * with the validation id. Shared state is the nfcAdapter field plus the view model's Configuration
 * and isConnecting flag.
 */
package app.haptics;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.ralbevan.android.emrtdconnectorapp.R;
import com.ralbevan.android.emrtdconnectorapp.activity.MainActivity;

import app.config.Configuration;
import connector.ChipConnector;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import viewmodel.MainViewModel;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NfcReaderActivity extends AppCompatActivity {
	/**
	 * Null when the device has no NFC adapter; it is set in onResume and read by enableNfcDispatch
	 * and onPause.
	 */
	public NfcAdapter nfcAdapter;

	@Override
	public final void onNewIntent(Intent intent) {
		// Handle tag detection.
		super.onNewIntent(intent);
		// Only tech-discovered intents are handled; a null intent or any other action returns
		// without a toast.
		if (!Objects.equals(intent != null ? intent.getAction() : null, NfcAdapter.ACTION_TECH_DISCOVERED)) {
			return;
		}
		Object parcelableExtra;
		// From API 34 on, the typed getParcelableExtra is used; older releases use the untyped
		// call and drop any value that is not a Tag.
		if (Build.VERSION.SDK_INT >= 34) {
			parcelableExtra = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag.class);
		} else {
			parcelableExtra = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			if (!Tag.class.isInstance(parcelableExtra)) {
				parcelableExtra = null;
			}
		}
		Tag tag = (Tag) parcelableExtra;
		if (tag != null) {
			String[] techList = tag.getTechList();
			// A missing tag, or a tag without IsoDep in its tech list, falls through to the
			// chip-not-found toast at the end.
			if (ArraysKt.contains(techList, IsoDep.class.getName())) {
				// The tag lists IsoDep but IsoDep.get gives nothing, so the chip is reported as
				// not supported instead.
				if (IsoDep.get(tag) != null) {
					IsoDep isoDep = IsoDep.get(tag);
					MainActivity activity = (MainActivity) this;
					MainViewModel viewModel = (MainViewModel) activity.viewModel.getValue();
					// A chip presented while a session runs is left alone.
					if (Boolean.TRUE.equals(viewModel.isConnecting.getValue())) {
						return;
					}
					Configuration configuration = viewModel.configuration;
					String can = configuration.can;
					String validationId = configuration.validationId;
					ChipConnector connector = viewModel.connector;
					// An access number that is null or empty selects the machine-readable-zone
					// branch.
					if (can != null && can.length() != 0) {
						// Access the chip with the card access number.
						String accessCan = configuration.can;
						ChipConnector.requireAllNonNull("`isoDep`, `validationId` or `can` is null", isoDep, validationId, accessCan);
						JSONObject accessKey = new JSONObject();
						try {
							accessKey.put("can", accessCan);
						} catch (JSONException e) {
							// JSONObject.put with a non-null key and string value is not expected
							// to throw; the checked exception is rethrown as an unchecked one.
							throw new IllegalStateException("Failed to create Access Key JSON", e);
						}
						connector.connect(isoDep, validationId, accessKey);
					} else {
						// Access the chip with the data from the machine readable zone.
						String documentNumber = configuration.documentNumber;
						String dateOfBirth = configuration.dateOfBirth;
						String dateOfExpiry = configuration.dateOfExpiry;
						ChipConnector.requireAllNonNull("`isoDep`, `validationId` or `documentNumber`, `dateOfBirth` or `dateOfExpiry` is null",
								isoDep, validationId, documentNumber, dateOfBirth, dateOfExpiry);
						JSONObject accessKey = new JSONObject();
						try {
							accessKey.put("document_number", documentNumber);
							accessKey.put("date_of_birth", dateOfBirth);
							accessKey.put("date_of_expiry", dateOfExpiry);
						} catch (JSONException e) {
							throw new IllegalStateException("Failed to create Access Key JSON", e);
						}
						// Only this branch resets the connector's session state and its extra
						// before connecting; the access-number branch leaves them as they are.
						connector.sessionState = null;
						connector.sessionStateExtra = null;
						connector.connect(isoDep, validationId, accessKey);
					}
					// With the flag set, later tags return early at the isConnecting check above
					// until the flag is reset.
					viewModel.isConnecting.setValue(Boolean.TRUE);
					View startButton = activity.startButton;
					// Posting to the start button's queue runs ConnectedAction on the UI thread
					// after the current message.
					startButton.post(new ConnectedAction(activity));
				} else {
					Toast.makeText(this, R.string.toast_chip_not_supported, Toast.LENGTH_LONG).show();
				}
				return;
			}
		}
		Toast.makeText(this, R.string.toast_chip_not_found, Toast.LENGTH_LONG).show();
	}

	@Override
	public final void onPause() {
		// Stop receiving tags while paused.
		super.onPause();
		NfcAdapter nfcAdapter = this.nfcAdapter;
		if (nfcAdapter != null) {
			// Foreground dispatch enabled by enableNfcDispatch is released here, because the
			// platform requires it to be disabled before the activity leaves the foreground.
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	public void onResume() {
		// Acquire NFC adapter.
		super.onResume();
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// With an adapter present nothing more happens here; dispatch is registered separately
		// through enableNfcDispatch.
		if (nfcAdapter != null) return;
		if (!NfcSupport.of(this).isDeclared()) {
			String message = getString(R.string.dialog_message_nfc_not_supported);
			// No adapter and no declared NFC support: the dialog cannot be cancelled, and its OK
			// runs NfcDialogAction with index 2.
			showAlertDialog(R.string.dialog_title_not_supported, message, false, new NfcDialogAction(this, 2), false);
		} else {
			// Disable the controls and continue after a short delay.
			MainActivity activity = (MainActivity) this;
			Uri data = activity.getIntent().getData();
			RelaunchAction action = new RelaunchAction(data, activity);
			View acceptTermsSwitch = activity.acceptTermsSwitch;
			acceptTermsSwitch.setEnabled(false);
			View startButton = activity.startButton;
			startButton.setEnabled(false);
			// After 500 ms, PostedAction runs with the RelaunchAction, which carries the data URI
			// of the current intent.
			startButton.postDelayed(new PostedAction(activity, action), 500L);
		}
	}

	public final boolean enableNfcDispatch() {
		// Route discovered tags to this activity while it is in the foreground.
		NfcAdapter nfcAdapter = this.nfcAdapter;
		// The session sheet shows whether NFC is on.
		((MainViewModel) ((MainActivity) this).viewModel.getValue()).nfcEnabled.setValue(nfcAdapter != null && nfcAdapter.isEnabled());
		// isEnabled is false when NFC is switched off, which leads to the NFC-disabled dialog
		// below and a false result.
		if (nfcAdapter != null && nfcAdapter.isEnabled()) {
			// The pending intent targets this same class, so discovered tags come back through
			// onNewIntent. From API 31 on the intent is mutable; older versions get no flag.
			Intent intent = new Intent(this, getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(
				this,
				0,
				intent,
				Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0
			);
			// A single tech list holding only IsoDep limits dispatch to tags that offer IsoDep,
			// matching the check in onNewIntent.
			IntentFilter[] intentFilters = {new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};
			String[][] techLists = {new String[]{IsoDep.class.getName()}};
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
			return true;
		}
		String message = getString(R.string.dialog_message_nfc_disabled);
		// Unlike the unsupported dialog, this one can be cancelled; its OK runs NfcDialogAction
		// with index 1.
		showAlertDialog(R.string.dialog_title_nfc_disabled, message, true, new NfcDialogAction(this, 1), false);
		return false;
	}

	/**
	 * Builds and shows a Material alert whose OK button runs onConfirm through a
	 * DialogClickListener of kind 0. When showCancel is true, a Cancel button gets a
	 * DialogClickListener of kind 1 bound to this activity. Both callers in this class pass false,
	 * so they show no Cancel button.
	 */
	public final void showAlertDialog(
		int titleResId,
		String message,
		boolean cancelable,
		Function0 onConfirm,
		boolean showCancel
	) {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
		builder.setTitle(titleResId);
		builder.setMessage(message);
		builder.setCancelable(cancelable);
		DialogClickListener dialogClickListener = new DialogClickListener(0, onConfirm);
		builder.setPositiveButton(R.string.button_ok, dialogClickListener);
		if (showCancel) {
			DialogClickListener cancelClickListener = new DialogClickListener(1, this);
			builder.setNegativeButton(R.string.button_cancel, cancelClickListener);
		}
		builder.show();
	}
}
