/*
 * Opens the main screen from deep links with different query parameters and checks the
 * description, validation id and document details it shows. It then checks that the terms switch
 * gates the start button and that start forwards the link's configuration to the access-key
 * screen. A second test checks the action bar: the info menu item appears only when the activity
 * is the task root, and the up arrow appears otherwise.
 */
package com.ralbevan.android.emrtdconnectorapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.ActionBar;

import com.ralbevan.android.emrtdconnectorapp.R;

import app.config.Configuration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main screen as a deep link opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Puts the query on a fixed connect link, wraps it in a VIEW intent and runs the activity to
     * resumed.
     */
    private static MainActivity open(String query) {
        Uri link = Uri.parse("https://connector.example.org/connect?" + query);
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
    }

    private static String text(android.widget.TextView view) {
        return view.getText().toString();
    }

    @Test
    public void showsTheLinksConfigurationAndStartsOnlyWithTheTermsAccepted() {
        // %20 in the description decodes to a space, and a can parameter fills the document-number
        // text with the key as its argument.
        MainActivity main = open("client_id=C-1&validation_id=V-9&description=Bank%20check&can=123456");
        assertEquals("Bank check", text(main.descriptionView));
        assertEquals("V-9", text(main.validationIdView));
        assertEquals(main.getString(R.string.textview_document_number, "123456"), text(main.documentDetailsView));

        main = open("client_id=C-1&validation_id=V-9&document_number=AB1234567&date_of_birth=850315&date_of_expiry=300112");
        // With no description parameter, the default description string is shown, and the three
        // document fields fill the details text in order.
        assertEquals(main.getString(R.string.configuration_description_default), text(main.descriptionView));
        assertEquals(main.getString(R.string.textview_document_details, "AB1234567", "850315", "300112"), text(main.documentDetailsView));

        // Without a key, start leads to the access-key screen, which gets the configuration.
        main = open("client_id=C-1&validation_id=V-9&description=Bank");
        // The start button follows the switch both ways: disabled at first, enabled when checked,
        // and disabled again when unchecked.
        assertFalse(main.startButton.isEnabled());
        main.acceptTermsSwitch.setChecked(true);
        assertTrue(main.startButton.isEnabled());
        main.acceptTermsSwitch.setChecked(false);
        assertFalse(main.startButton.isEnabled());
        main.acceptTermsSwitch.setChecked(true);
        main.startButton.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(InputAccessKeyActivity.class.getName(), next.getComponent().getClassName());
        // Rebuilding a Configuration from the forwarded data and comparing it with equals shows
        // that the client, description and validation id are carried over, while the four key
        // fields stay null.
        Configuration carried = new Configuration(null, 127).withParamsFrom(next.getData());
        assertEquals(new Configuration("C-1", "Bank", "V-9", null, null, null, null), carried);
    }

    @Test
    public void theInfoMenuShowsAtTheTaskRootAndTheUpArrowElsewhere() {
        MainActivity root = open("client_id=C-1");
        // Masking with DISPLAY_HOME_AS_UP gives 0 at the task root, so no up arrow is shown there.
        assertEquals(0, root.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        shadowOf(root).clickMenuItem(R.id.menuInfo);
        assertEquals(InfoActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());

        ActivityController<MainActivity> inner = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://connector.example.org/connect?client_id=C-1")));
        // The flag is set before setup() so that it is already in place while the activity builds
        // its menu and action bar.
        shadowOf(inner.get()).setIsTaskRoot(false);
        inner.setup();
        // Outside the task root, the info item is absent from the menu and the up arrow bit is
        // set.
        assertNull(shadowOf(inner.get()).getOptionsMenu().findItem(R.id.menuInfo));
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, inner.get().getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }
}
