/*
 * Handles the submit tap on the machine-readable-zone form, the counterpart of the access-number
 * submit path. It clears the access number, then validates the document number, date of birth and
 * date of expiry from their fields into the shared Configuration. When the configuration then
 * reports credentials, it opens MainActivity with a URI built from the configuration and the data
 * of the intent that opened the input screen.
 */
package app.haptics;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.ralbevan.android.emrtdconnectorapp.R;
import com.ralbevan.android.emrtdconnectorapp.activity.InputAccessKeyActivity;
import com.ralbevan.android.emrtdconnectorapp.activity.MainActivity;

import app.config.Configuration;

import java.util.Objects;

public final class MrzSubmitListener implements View.OnClickListener {
	public final Configuration configuration;
	public final InputAccessKeyActivity activity;
	public final EditText documentNumberField;
	public final EditText dateOfBirthField;
	public final EditText dateOfExpiryField;

	public MrzSubmitListener(Configuration configuration, InputAccessKeyActivity inputAccessKeyActivity, EditText documentNumberField, EditText dateOfBirthField, EditText dateOfExpiryField) {
		super();
		this.configuration = configuration;
		this.activity = inputAccessKeyActivity;
		this.documentNumberField = documentNumberField;
		this.dateOfBirthField = dateOfBirthField;
		this.dateOfExpiryField = dateOfExpiryField;
	}

	@Override
	public final void onClick(View view) {
		Configuration configuration = this.configuration;
		InputAccessKeyActivity inputAccessKeyActivity = activity;
		// The access number is cleared first because NfcReaderActivity uses a non-empty access
		// number in preference to these three values when it connects to the chip.
		configuration.can = null;
		EditText documentNumberEditText = documentNumberField;
		Objects.requireNonNull(documentNumberEditText);
		// The document number is checked against ACCESS_KEY_PATTERN, and a failed check reports
		// the document-number message.
		configuration.documentNumber = inputAccessKeyActivity.validateInput(documentNumberEditText, InputAccessKeyActivity.ACCESS_KEY_PATTERN, R.string.message_provide_document_number);
		EditText dateOfBirthEditText = dateOfBirthField;
		Objects.requireNonNull(dateOfBirthEditText);
		// Both date fields are checked with the same date pattern and show the same error message
		// resource.
		kotlin.text.Regex datePattern = InputAccessKeyActivity.DATE_PATTERN;
		configuration.dateOfBirth = inputAccessKeyActivity.validateInput(dateOfBirthEditText, datePattern, R.string.message_provide_date);
		EditText dateOfExpiryEditText = dateOfExpiryField;
		Objects.requireNonNull(dateOfExpiryEditText);
		configuration.dateOfExpiry = inputAccessKeyActivity.validateInput(dateOfExpiryEditText, datePattern, R.string.message_provide_date);
		// When hasCredentials is false, the method stops here and no activity is launched.
		if (!configuration.hasCredentials()) return;
		Intent intent = inputAccessKeyActivity.getIntent();
		Uri uri = configuration.toUri(intent != null ? intent.getData() : null);
		Intent mainIntent = new Intent(inputAccessKeyActivity, MainActivity.class);
		mainIntent.setData(uri);
		inputAccessKeyActivity.startActivity(mainIntent);
	}
}
