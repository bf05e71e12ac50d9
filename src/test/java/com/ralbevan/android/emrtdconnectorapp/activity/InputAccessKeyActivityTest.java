/*
 * Tests the access-key screen as a deep link opens it. A valid six-digit key, or a valid set of
 * document fields, starts the main screen with the original link plus the entered values as query
 * parameters. Invalid input sets an error on the failing field and starts nothing. The validation
 * patterns are also checked directly, as is the rule that a field's hint shows only while it has
 * focus.
 */
package com.ralbevan.android.emrtdconnectorapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.ralbevan.android.emrtdconnectorapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputAccessKeyActivityTest {
    /**
     * The client, description and validation parameters that the screen must carry through; the
     * key test expects this exact string back with the key appended.
     */
    private static final String LINK = "https://connector.example.org/connect?client_id=C&description=D&validation_id=V";

    /**
     * Builds the activity from a VIEW intent of LINK and runs it to resumed, so each test starts
     * on a fresh screen.
     */
    private InputAccessKeyActivity start() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
        return Robolectric.buildActivity(InputAccessKeyActivity.class, intent).setup().get();
    }

    private static void type(InputAccessKeyActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aCanOfSixDigitsReturnsToTheMainScreenWithTheKey() {
        InputAccessKeyActivity activity = start();
        type(activity, R.id.accessKeyEditText, "123456");
        activity.findViewById(R.id.submitAccessKey).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The expected data is LINK followed by "&can=123456", so the existing parameters keep
        // their order and the key is added last.
        assertEquals(LINK + "&can=123456", next.getData().toString());
    }

    @Test
    public void mrzDataReturnsToTheMainScreenWithTheKey() {
        InputAccessKeyActivity activity = start();
        type(activity, R.id.document_number_edittext, "C01X00T47");
        type(activity, R.id.date_of_birth_edittext, "850315");
        type(activity, R.id.date_of_expiry_edittext, "311231");
        activity.findViewById(R.id.submitMrzButton).performClick();
        Uri link = shadowOf(activity).getNextStartedActivity().getData();
        // Parameters are compared one by one here, so this test does not depend on the order in
        // which the three document fields are appended.
        assertEquals("C", link.getQueryParameter("client_id"));
        assertEquals("C01X00T47", link.getQueryParameter("document_number"));
        assertEquals("311231", link.getQueryParameter("date_of_expiry"));
        // Document data and a CAN are alternatives: the document path adds no can parameter.
        assertNull(link.getQueryParameter("can"));
    }

    @Test
    public void badValuesShowTheFieldsErrorAndStay() {
        InputAccessKeyActivity activity = start();
        // The trailing letter makes the six characters fail the digit check.
        type(activity, R.id.accessKeyEditText, "12345a");
        activity.findViewById(R.id.submitAccessKey).performClick();
        assertEquals(activity.getString(R.string.message_provide_6_digits),
                ((EditText) activity.findViewById(R.id.accessKeyEditText)).getError().toString());

        type(activity, R.id.document_number_edittext, "c01x00t47");
        // Month 13 makes the birth date invalid, while the expiry date is valid and so carries no
        // error, which shows that each field is checked separately.
        type(activity, R.id.date_of_birth_edittext, "851315");
        type(activity, R.id.date_of_expiry_edittext, "311231");
        activity.findViewById(R.id.submitMrzButton).performClick();
        assertEquals(activity.getString(R.string.message_provide_date),
                ((EditText) activity.findViewById(R.id.date_of_birth_edittext)).getError().toString());
        assertNull(((EditText) activity.findViewById(R.id.date_of_expiry_edittext)).getError());
        // Null means neither of the failed submits queued any intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void keyPatterns() {
        // The accepted key is two capitals, five digits and a capital. One digit fewer, lowercase
        // letters, or eight extra characters at the end all fail, so the pattern must match the
        // whole string.
        assertTrue(InputAccessKeyActivity.ACCESS_KEY_PATTERN.matches("AB12345C"));
        assertFalse(InputAccessKeyActivity.ACCESS_KEY_PATTERN.matches("AB1234C"));
        assertFalse(InputAccessKeyActivity.ACCESS_KEY_PATTERN.matches("ab12345c"));
        assertFalse(InputAccessKeyActivity.ACCESS_KEY_PATTERN.matches("AB12345C12345678"));
        assertTrue(InputAccessKeyActivity.DATE_PATTERN.matches("991231"));
        // In the six-digit year-month-day form, day 32 and month 00 are both rejected.
        assertFalse(InputAccessKeyActivity.DATE_PATTERN.matches("991232"));
        assertFalse(InputAccessKeyActivity.DATE_PATTERN.matches("990015"));
        // Seven digits fail, so the six-digit check fixes the length exactly.
        assertFalse(InputAccessKeyActivity.SIX_DIGIT_PATTERN.matches("1234567"));
    }

    @Test
    public void aFieldShowsItsHintOnlyWhileFocused() {
        InputAccessKeyActivity activity = start();
        EditText field = activity.findViewById(R.id.document_number_edittext);
        // The hint is set when the field gains focus and cleared once focus moves to another
        // field.
        field.requestFocus();
        assertEquals(activity.getString(R.string.hint_document_number), field.getHint().toString());
        activity.findViewById(R.id.accessKeyEditText).requestFocus();
        assertNull(field.getHint());
    }
}
