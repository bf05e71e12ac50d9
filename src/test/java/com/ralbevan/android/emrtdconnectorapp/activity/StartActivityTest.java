/*
 * Checks the start screen's two actions. The web button opens the services page in a VIEW intent.
 * The scan button starts ScanActivity for a result, limited to QR codes and two accepted link
 * prefixes; only an OK result carrying the code text then opens the main screen with that link.
 */
package com.ralbevan.android.emrtdconnectorapp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ralbevan.android.emrtdconnectorapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * Uses the second accepted prefix, returned below as the scanned code text.
     */
    private static final String LINK = "https://validation.example.org/connect?client_id=C&validation_id=V";

    @Test
    public void theWebActionOpensTheServicesPage() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(activity.getString(R.string.start_scan_qr), ((TextView) activity.findViewById(R.id.scanQrButton)).getText().toString());
        activity.findViewById(R.id.openWebButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://connector.example.org", intent.getDataString());
    }

    @Test
    public void aScannedLinkOpensTheMainScreenAndOtherResultsDoNot() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        activity.findViewById(R.id.scanQrButton).performClick();
        // The scan is started for a result, so it is read from the for-result queue rather than
        // the plain one.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertArrayEquals(new String[]{"QR_CODE"}, scan.intent.getStringArrayExtra("ZXING_FORMATS"));
        assertArrayEquals(new String[]{"https://connector.example.org/connect", "https://validation.example.org/connect"},
                scan.intent.getStringArrayExtra("EXPECTED_PREFIXES"));

        // Clearing the queue first means a null afterwards proves the cancelled result started
        // nothing.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.scanQrButton).performClick();
        scan = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).clearNextStartedActivities();
        // RESULT_OK together with the CODE_TEXT extra is the case expected to start the main
        // screen.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("CODE_TEXT", LINK));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The scanned text becomes the main screen's intent data unchanged.
        assertEquals(LINK, main.getDataString());
    }
}
