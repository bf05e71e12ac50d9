/*
 * Collects either an access key, or a document number with date of birth and date of expiry.
 * onCreate gives each of the four fields a hint focus listener. It builds one Configuration from
 * the launching intent's data URI and hands it to both submit listeners, each with its own fields.
 * validateInput trims a field's text, checks it against a pattern and marks the field with an
 * error on a mismatch. The overflow menu, which links to InfoActivity, appears only when this
 * activity is the task root.
 */
package com.ralbevan.android.emrtdconnectorapp.activity;


import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.ActionBar;

import com.ralbevan.android.emrtdconnectorapp.R;

import app.config.Configuration;

import androidx.appcompat.app.AppCompatActivity;


import app.haptics.AccessKeySubmitListener;
import app.haptics.HintFocusListener;
import app.haptics.InputMethodManagerProvider;
import app.haptics.MrzSubmitListener;

public final class InputAccessKeyActivity extends AppCompatActivity {
    /**
     * Built on the first getValue from a provider bound to this activity, not during construction.
     */
    public final Lazy inputMethodManager;

    public static final Regex SIX_DIGIT_PATTERN = new Regex("^[0-9]{6}$");
    /**
     * Eight to fifteen upper-case letters or digits, so "ABC12345" passes and "abc12345" is
     * rejected.
     */
    public static final Regex ACCESS_KEY_PATTERN = new Regex("^[A-Z0-9]{8,15}$");
    /**
     * yyMMdd with month 01–12 and day 01–31: "850412" matches, while "851304" fails on month 13.
     */
    public static final Regex DATE_PATTERN = new Regex("^([0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[12][0-9]|3[01])$");

    public InputAccessKeyActivity() {
        InputMethodManagerProvider provider = new InputMethodManagerProvider(this);
        this.inputMethodManager = LazyKt.lazy(provider);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_input_access_key);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        EditText accessKeyEditText = (EditText) findViewById(R.id.accessKeyEditText);
        EditText documentNumberEditText = (EditText) findViewById(R.id.document_number_edittext);
        EditText dateOfBirthEditText = (EditText) findViewById(R.id.date_of_birth_edittext);
        EditText dateOfExpiryEditText = (EditText) findViewById(R.id.date_of_expiry_edittext);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The Up arrow shows only when another activity lies below this one in the task.
            actionBar.setDisplayHomeAsUpEnabled(!isTaskRoot());
        }
        // setFilters replaces the field's whole filter array, and this single filter upper-cases
        // typed letters.
        documentNumberEditText.setFilters(new InputFilter.AllCaps[]{new InputFilter.AllCaps()});
        Intrinsics.checkNotNull(accessKeyEditText);
        accessKeyEditText.setOnFocusChangeListener(new HintFocusListener(accessKeyEditText, this, R.string.access_key_hint));

        documentNumberEditText.setOnFocusChangeListener(new HintFocusListener(documentNumberEditText, this, R.string.hint_document_number));

        Intrinsics.checkNotNull(dateOfBirthEditText);
        dateOfBirthEditText.setOnFocusChangeListener(new HintFocusListener(dateOfBirthEditText, this, R.string.hint_date));

        Intrinsics.checkNotNull(dateOfExpiryEditText);
        dateOfExpiryEditText.setOnFocusChangeListener(new HintFocusListener(dateOfExpiryEditText, this, R.string.hint_date));
        Configuration configuration = new Configuration(null, 127);
        Intent intent = getIntent();
        // Whatever withParamsFrom returns for the intent's data URI is the one configuration both
        // submit buttons share. A missing intent passes null.
        Configuration withData = configuration.withParamsFrom(intent != null ? intent.getData() : null);

        Button accessKeyButton = (Button) findViewById(R.id.submitAccessKey);
        accessKeyButton.setOnClickListener(new AccessKeySubmitListener(withData, this, accessKeyEditText));
        Button mrzButton = (Button) findViewById(R.id.submitMrzButton);
        mrzButton.setOnClickListener(new MrzSubmitListener(withData, this, documentNumberEditText, dateOfBirthEditText, dateOfExpiryEditText));
    }

    /**
     * Returns the trimmed text when it fully matches the pattern, and clears any error on
     * the field. Otherwise it shows errorRes on the field and returns null.
     */
    public final String validateInput(EditText editText, Regex pattern, int errorRes) {
        String input = kotlin.text.StringsKt.trim((CharSequence) editText.getText().toString()).toString();
        Intrinsics.checkNotNullParameter(input, "input");
        // Regex.matches needs the whole text to match, so "1234567" fails the six-digit pattern.
        if (!pattern.matches(input)) {
            editText.setError(getString(errorRes));
            return null;
        }
        editText.setError(null);
        return input;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        // Only as task root does this screen inflate its own menu and return true so the menu is
        // shown.
        if (isTaskRoot()) {
            getMenuInflater().inflate(R.menu.menu, menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        if (menuItem.getItemId() == R.id.menuInfo) {
            startActivity(new Intent(this, InfoActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
