/*
 * Handles the submit tap on the access-number form. It validates the six-digit entry into the
 * shared Configuration and clears the three machine-readable-zone values, so only the
 * access-number method stays set. Once the configuration reports credentials, it opens
 * MainActivity with a URI built by the configuration from the data URI of the intent that opened
 * the input screen.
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

public final class AccessKeySubmitListener implements View.OnClickListener {
	public final Configuration configuration;
	public final InputAccessKeyActivity activity;
	public final EditText editText;

	public AccessKeySubmitListener(Configuration configuration, InputAccessKeyActivity inputAccessKeyActivity, EditText editText) {
		super();
		this.configuration = configuration;
		this.activity = inputAccessKeyActivity;
		this.editText = editText;
	}

	@Override
	public final void onClick(View view) {
		Configuration configuration = this.configuration;
		InputAccessKeyActivity inputAccessKeyActivity = activity;
		EditText editText = this.editText;
		Objects.requireNonNull(editText);
		// Whatever validateInput returns is stored as the access number, and the hasCredentials
		// check below decides whether the flow continues.
		configuration.can = inputAccessKeyActivity.validateInput(editText, InputAccessKeyActivity.SIX_DIGIT_PATTERN, R.string.message_provide_6_digits);
		configuration.documentNumber = null;
		configuration.dateOfBirth = null;
		configuration.dateOfExpiry = null;
		// Without credentials nothing is launched, and the user stays on the form.
		if (!configuration.hasCredentials()) return;
		Intent intent = inputAccessKeyActivity.getIntent();
		// If there is no launching intent, toUri receives a null base URI.
		Uri uri = configuration.toUri(intent != null ? intent.getData() : null);
		Intent mainIntent = new Intent(inputAccessKeyActivity, MainActivity.class);
		mainIntent.setData(uri);
		inputAccessKeyActivity.startActivity(mainIntent);
	}
}
