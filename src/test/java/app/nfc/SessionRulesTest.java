/*
 * Checks two rules the NFC session relies on. A table of error names grouped by message resource
 * is played through the view model's result, and after each value the sheet's status text and the
 * view model's errorMessage must match the group's message. A second test checks that
 * ChipConnector.requireAllNonNull passes when all values are present and throws with the given
 * message when one is null.
 */
package app.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ralbevan.android.emrtdconnectorapp.R;
import com.ralbevan.android.emrtdconnectorapp.activity.MainActivity;

import connector.ChipConnector;
import kotlin.Pair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import viewmodel.MainViewModel;

/** The rules the NFC session rests on: which message each error name gets, and the key checks. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {
    /**
     * Each row is a message resource id at index 0 followed by the error names that map to it; the
     * general row covers a null name and any name not listed elsewhere.
     */
    private static final Object[][] GROUPS = {
        {R.string.nfc_error_connection, "COMMUNICATION_FAILED", "TIMEOUT_WHILE_WAITING_FOR_START_MESSAGE",
            "MAX_SESSION_TIME_EXCEEDED", "TIMEOUT_WHILE_WAITING_FOR_RESPONSE"},
        {R.string.nfc_error_access, "EMRTD_PASSPORT_READER_ERROR", "INVALID_ACCESS_KEY_VALUES",
            "ACCESS_CONTROL_FAILED", "FILE_READ_ERROR"},
        {R.string.nfc_error_chip, "NFC_CHIP_COMMUNICATION_FAILED"},
        {R.string.nfc_error_server, "INVALID_START_MESSAGE", "INVALID_CLIENT_ID", "POST_TO_RESULT_SERVER_FAILED",
            "SERVER_ERROR", "UNEXPECTED_MESSAGE"},
        {R.string.nfc_error_general, null, "SOMETHING_ELSE"},
    };

    @Test
    public void eachErrorNameShowsTheMessageOfItsGroup() {
        Uri link = Uri.parse("https://connector.example.org/connect?client_id=C&validation_id=V&can=123456");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        activity.acceptTermsSwitch.setChecked(true);
        activity.startButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only found after the start tap and idle above; the same sheet then receives every result
        // below.
        NfcSessionBottomSheet sheet = (NfcSessionBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("NfcSessionBottomSheet");
        MainViewModel viewModel = (MainViewModel) activity.viewModel.getValue();
        for (Object[] group : GROUPS) {
            for (int i = 1; i < group.length; i++) {
                // The checks follow setValue directly, with no looper idle, so the update must
                // reach the sheet and errorMessage synchronously.
                viewModel.result.setValue(new Pair<>(4000, (String) group[i]));
                // The error name is the assertion message, so a failure names the entry;
                // String.valueOf prints the null entry as "null".
                assertEquals(String.valueOf(group[i]), activity.getString((Integer) group[0]), sheet.statusTextView.getText().toString());
                // errorMessage holds the resource id; both sides compare as Integer objects.
                assertEquals(group[0], viewModel.errorMessage);
            }
        }
        // A cancel leaves the last status as it is.
        viewModel.result.setValue(new Pair<>(4000, "CANCELLED_BY_USER"));
        // The last value set was "SOMETHING_ELSE", so the general message from that step must
        // still be shown.
        assertEquals(activity.getString(R.string.nfc_error_general), sheet.statusTextView.getText().toString());
    }

    @Test
    public void requireAllNonNullThrowsWithTheMessageWhenAValueIsMissing() {
        // The first argument is the message; with every value present the call returns without
        // throwing.
        ChipConnector.requireAllNonNull("unused", "isoDep", "V-1", "123456");
        NullPointerException e = assertThrows(NullPointerException.class,
                () -> ChipConnector.requireAllNonNull("`isoDep`, `validationId` or `can` is null", "isoDep", null, "123456"));
        assertEquals("`isoDep`, `validationId` or `can` is null", e.getMessage());
    }
}
