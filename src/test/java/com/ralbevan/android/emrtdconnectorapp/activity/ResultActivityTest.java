/*
 * Shows the result screen for a ScanResult of photo bytes and passport data passed in the RESULT
 * extra. The tests check how the name, birth date and nationality are formatted, that a photo
 * drawable is set, that odd values are shown as given, and that both the back button and the
 * toolbar's navigation button finish the activity.
 */
package com.ralbevan.android.emrtdconnectorapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ralbevan.android.emrtdconnectorapp.R;

import java.io.ByteArrayOutputStream;

import document.PassportData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import result.ScanResult;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    /**
     * The ScanResult goes under the RESULT extra of an explicit intent, which is how the activity
     * receives what it displays.
     */
    private static ResultActivity show(byte[] photo, PassportData data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class);
        intent.putExtra("RESULT", new ScanResult(photo, data));
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    private static String text(ResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheHoldersDataAndBothControlsCloseTheTask() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 30 by 40 JPEG, so decoding it gives a BitmapDrawable.
        Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ResultActivity activity = show(jpeg.toByteArray(),
                new PassportData("MUSTERMANN", new String[]{"ERIKA", "MARIA"}, "640812", "D"));
        // Given names come before the surname, and each word is capitalised.
        assertEquals("Erika Maria Mustermann", text(activity, R.id.nameTextView));
        // The birth date 640812 shows as month/day/two-digit year, 8/12/64, without leading zeros.
        assertEquals("8/12/64", text(activity, R.id.dateOfBirthTextView));
        // Both one-letter and three-letter nationality codes resolve to country names.
        assertEquals("Germany", text(activity, R.id.nationalityTextView));
        assertTrue(((ImageView) activity.findViewById(R.id.p10_card_photo_iv)).getDrawable() instanceof BitmapDrawable);

        activity.findViewById(R.id.backButton).performClick();
        assertTrue(activity.isFinishing());
        // The second screen gets no photo at all and still opens.
        ResultActivity other = show(null, new PassportData("DOE", new String[]{"JOHN"}, "840101", "NLD"));
        Toolbar toolbar = other.findViewById(R.id.toolbar);
        // The navigation icon is an ImageButton child of the toolbar, found by scanning because it
        // has no id here.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(other.isFinishing());
    }

    @Test
    public void anUnparsableDateAndAnUnknownCodeShowAsGiven() {
        ResultActivity activity = show(new byte[]{1, 2, 3},
                new PassportData("VAN DER BERG", new String[]{}, "84XX01", "NLD"));
        // With no given names, a leading space is left before the surname, and only the first
        // letter of the multi-word surname is upper case.
        assertEquals(" Van der berg", text(activity, R.id.nameTextView));
        // A birth date that cannot be parsed is shown unchanged.
        assertEquals("84XX01", text(activity, R.id.dateOfBirthTextView));
        assertEquals("Netherlands", text(activity, R.id.nationalityTextView));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An unknown code falls back to the code itself.
        assertEquals("XYZ", activity.getCountryName("XYZ"));
        // The three bytes are not an image, yet the view still holds some drawable.
        assertNotNull(((ImageView) activity.findViewById(R.id.p10_card_photo_iv)).getDrawable());
    }
}
