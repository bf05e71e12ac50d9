/*
 * Drives the NFC session end to end under Robolectric. Each test opens MainActivity from an
 * ACTION_VIEW link that carries the client id and access key, accepts the terms, taps start, and
 * then delivers an IsoDepChipShadow intent that presents a chip loaded from test resources. A
 * ValidationServer, started in setUp on the app's configured URL with "CLIENT-7", answers the
 * session. finish polls the view model's result pair until its first value leaves -1, and the
 * tests then check the ResultActivity intent, the error card, the cancel path or the NFC settings
 * dialog. Every helper reads the controller field, so start must run before viewModel, sheet,
 * errorText or finish.
 */
package app.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ralbevan.android.emrtdconnectorapp.R;
import com.ralbevan.android.emrtdconnectorapp.activity.MainActivity;
import com.ralbevan.android.emrtdconnectorapp.activity.ResultActivity;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import kotlin.Pair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;
import result.ScanResult;
import standin.DocumentChip;
import standin.IsoDepChipShadow;
import standin.ValidationServer;
import viewmodel.MainViewModel;

/** The NFC session from the main screen to its end, against the server and chip stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IsoDepChipShadow.class)
public class NfcSessionTest {
    /**
     * One server per test, started in setUp and stopped in tearDown.
     */
    private ValidationServer server;
    /**
     * Set by start, and replaced on each call, so a test that reads twice works on the second
     * activity afterwards.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // All three NFC switches are needed for MainActivity to see NFC as present and on:
        // hardware, the package manager feature, and an enabled adapter; the NFC-off test turns
        // only the last one off again.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        // The URL comes from the app's own string resource, so the app and this server meet at the
        // same address.
        server = ValidationServer.start(RuntimeEnvironment.getApplication().getString(R.string.validation_server_url), "CLIENT-7");
    }

    @After
    public void tearDown() throws Exception {
        server.stop(1000);
    }

    @Test
    public void eachDocumentEndsOnTheResultScreenWithItsHoldersData() throws Exception {
        // One document is read by its CAN, the other by the data of its MRZ.
        Intent result = read("client_id=CLIENT-7&can=482915", chip("lindqvist"));
        // Uses the typed getParcelableExtra overload taking the class, which the platform has
        // offered since API 33.
        ScanResult scan = result.getParcelableExtra("RESULT", ScanResult.class);
        assertEquals("LINDQVIST", scan.passportData.primaryIdentifier);
        // secondaryIdentifier holds several parts, joined here with single spaces.
        assertEquals("ANNA MARIA", String.join(" ", scan.passportData.secondaryIdentifier));
        assertEquals("850315", scan.passportData.dateOfBirth);
        assertEquals("UTO", scan.passportData.nationality);
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        // The screen shows given names first and the surname last, in title case: "ANNA MARIA"
        // plus "LINDQVIST" gives "Anna Maria Lindqvist".
        assertEquals("Anna Maria Lindqvist", ((TextView) screen.findViewById(R.id.nameTextView)).getText().toString());

        scan = read("client_id=CLIENT-7&document_number=IK7Q30581&date_of_birth=920704&date_of_expiry=290830", chip("okafor"))
                .getParcelableExtra("RESULT", ScanResult.class);
        assertEquals("OKAFOR", scan.passportData.primaryIdentifier);
        assertEquals("CHIDI EMEKA", String.join(" ", scan.passportData.secondaryIdentifier));
        assertEquals("NLD", scan.passportData.nationality);
        // Java bytes are signed, so the photo byte at index 1 is masked with 0xFF to compare it as
        // 0..255.
        assertEquals(0xD8, scan.photo[1] & 0xFF);
    }

    @Test
    public void aRefusedKeyOrClientShowsWhyOnTheErrorCard() throws Exception {
        // A wrong CAN (111111 instead of 482915) starts no result screen, so read returns null.
        assertNull(read("client_id=CLIENT-7&can=111111", chip("lindqvist")));
        // A failed session ends with the pair (4000, error name), and the name picks the card's
        // message.
        assertEquals(new Pair<>(4000, "ACCESS_CONTROL_FAILED"), viewModel().result.getValue());
        assertEquals(text(R.string.nfc_error_access), errorText());

        // The right CAN, but a client id the server was not started with.
        assertNull(read("client_id=UNKNOWN&can=482915", chip("lindqvist")));
        assertEquals(new Pair<>(4000, "INVALID_CLIENT_ID"), viewModel().result.getValue());
        assertEquals(text(R.string.nfc_error_server), errorText());
    }

    @Test
    public void cancelEndsTheSession() throws Exception {
        start("client_id=CLIENT-7&can=482915");
        // Counts down on the first APDU, so the cancel below happens while the chip is in use.
        CountDownLatch held = new CountDownLatch(1);
        DocumentChip chip = chip("lindqvist");
        // Wraps the loaded chip so each APDU still gets a real answer after the latch is released.
        controller.newIntent(IsoDepChipShadow.present(apdu -> {
            held.countDown();
            return chip.transceive(apdu);
        }));
        // Fails the test if the chip is not asked for anything within 10 seconds.
        assertTrue(held.await(10, java.util.concurrent.TimeUnit.SECONDS));
        sheet().cancelButton.performClick();
        // No result screen is started after a cancel.
        assertNull(finish());
        assertEquals(new Pair<>(4000, "CANCELLED_BY_USER"), viewModel().result.getValue());
        // The error card stays fully transparent: a cancel is not shown as an error.
        assertEquals(0f, controller.get().errorCard.getAlpha(), 0f);
    }

    @Test
    public void withNfcOffTheDialogsOkOpensTheNfcSettings() {
        // Overrides the enabled adapter from setUp before the activity is built.
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(false);
        start("client_id=CLIENT-7&can=482915");
        // Clicks the positive button of every AppCompat alert shown so far, so the test does not
        // depend on which dialog comes first.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog instanceof androidx.appcompat.app.AlertDialog) {
                ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        // Runs the work the click posted, which starts the settings screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_NFC_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
    }

    private static DocumentChip chip(String name) throws Exception {
        // The path is relative to the working directory, so tests must run from the module root.
        return DocumentChip.load(Paths.get("src/test/resources/documents", name));
    }

    private void start(String query) {
        // validation_id=V-1 is always present; the test's query adds the client and key
        // parameters.
        Uri link = Uri.parse("https://connector.example.org/connect?validation_id=V-1&" + query);
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        // The switch is checked before the start tap so the session is allowed to begin.
        controller.get().acceptTermsSwitch.setChecked(true);
        controller.get().startButton.performClick();
        // Runs the posted work of the tap, such as showing the session sheet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a session, presents the chip, and returns the result screen's intent (or null). */
    private Intent read(String query, DocumentChip chip) throws Exception {
        start(query);
        // Delivers the chip as a new intent, the way a tag discovered by NFC reaches the activity.
        controller.newIntent(IsoDepChipShadow.present(chip));
        return finish();
    }

    /** Waits for the session's end, lets the sheet go, and returns the started result screen. */
    private Intent finish() throws Exception {
        // Up to 500 rounds of 20 ms, about 10 seconds: sleeping lets the session's background work
        // go on, and idling runs what it posts to the main thread; -1 as first value means still
        // running.
        for (int i = 0; i < 500 && viewModel().result.getValue().getFirst() == -1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Advances the main looper by two seconds so delayed work, such as dismissing the sheet,
        // runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(sheet());
        // Null when nothing was started, which is how failing and cancelled sessions show up.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private MainViewModel viewModel() {
        // The activity's viewModel field is read through getValue and cast.
        return (MainViewModel) controller.get().viewModel.getValue();
    }

    private NfcSessionBottomSheet sheet() {
        return (NfcSessionBottomSheet) controller.get().getSupportFragmentManager().findFragmentByTag("NfcSessionBottomSheet");
    }

    private String errorText() {
        return controller.get().errorDescriptionTextView.getText().toString();
    }

    private String text(int id) {
        return controller.get().getString(id);
    }
}
