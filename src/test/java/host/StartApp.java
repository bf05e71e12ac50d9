/*
 * Runs the app inside Robolectric as a device would, keeping one stack of activities whose top is
 * the current screen. start() prepares NFC, the camera and the validation server, and then
 * launch() builds the first activity. Each step goes through perform() and then settle(), which
 * advances the main looper and calls launch() for any activity the app starts, pairing starts for
 * a result with their caller in requests and callers. Finished activities are popped and their
 * results handed back, and show() renders whatever is on top at the end.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import analysis.FrameAnalyzer;
import app.haptics.ScannerTest;
import com.ralbevan.android.emrtdconnectorapp.R;
import com.ralbevan.android.emrtdconnectorapp.activity.MainActivity;
import com.ralbevan.android.emrtdconnectorapp.activity.ScanActivity;
import standin.DocumentChip;
import standin.IsoDepChipShadow;
import standin.ValidationServer;
import viewmodel.NfcViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * The host that starts the app here (not a test; the README's start command runs it). It plays the
 * system's part: it launches the launcher activity, or the activity the manifest routes -Dlink to,
 * performs the user's -Dsteps, starts each activity the app asks for (handing results back), and
 * lets the app settle. Then it writes target/screen.png and prints the texts shown. The device has
 * NFC on and a back camera (the camera permission granted); the validation server stand-in runs
 * for the client ids of -Dclients.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp",
        shadows = {IsoDepChipShadow.class, ScannerTest.PreviewSurfaceView.class, ScannerTest.GrayJpegYuvImage.class})
public class StartApp {
    // The stack of open activities: launch pushes, settle pops finished ones, and peek gives the
    // current screen.
    private final Deque<Activity> tasks = new ArrayDeque<>();
    // Keeps each activity's controller so that a later step can deliver a new intent to it.
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    /** The activities started for a result, with the intent and the activity that asked. */
    private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();
    // Maps an activity started for a result to the activity that asked, so its result can be
    // handed back when it is popped.
    private final Map<Activity, Activity> callers = new HashMap<>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // NFC must exist both as hardware and as a package feature, and the default adapter must
        // be enabled, before the app checks for it.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // Set before any activity is built, so it applies to every activity launched below.
        System.setProperty("robolectric.createActivityContexts", "true");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A single back-facing camera with id "0", sensor orientation 90, and one 320 by 240
        // output size in the default format and in YUV_420_888.
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(camera).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(camera).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(320, 240)).addOutputSize(ImageFormat.YUV_420_888, new Size(320, 240)).build());
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", camera);
        // Client ids come from -Dclients, split at commas, with "C" as the default.
        ValidationServer server = ValidationServer.start(app.getString(R.string.validation_server_url),
                System.getProperty("clients", "C").split(","));
        String link = System.getProperty("link", "");
        // An empty link uses the launcher intent; otherwise a VIEW intent with CATEGORY_BROWSABLE,
        // so it resolves the way a link opened from a browser would.
        Intent intent = link.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        launch(intent);
        // Steps are separated by semicolons; blank entries are skipped and each step is trimmed,
        // so "click:a; back" gives two steps.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.isBlank()) {
                perform(step.trim());
            }
        }
        // The final screen is captured before the server is stopped.
        show();
        server.stop(1000);
    }

    // A step is "name:argument", split at the first colon only, so an argument may itself contain
    // colons. Every step ends with settle().
    private void perform(String step) throws Exception {
        String[] parts = step.split(":", 2);
        String argument = parts.length > 1 ? parts[1] : "";
        System.out.println("> " + step);
        switch (parts[0]) {
            case "click":
                view(argument).performClick();
                break;
            case "type":
                // Split at the first '=' only, so "field=a=b" types "a=b" into the field.
                String[] field = argument.split("=", 2);
                ((EditText) view(field[0])).setText(field[1]);
                break;
            case "chip":
                // Delivers the tag intent to the current activity through its controller, as NFC
                // dispatch would via onNewIntent, and the step expects that activity to be a
                // MainActivity.
                controllers.get(current()).newIntent(IsoDepChipShadow.present(DocumentChip.load(Paths.get(argument))));
                NfcViewModel session = (NfcViewModel) ((MainActivity) current()).viewModel.getValue();
                // Polls for up to 500 rounds of 20 ms, about ten seconds, idling the main looper
                // each time, while the first value of the session result is still -1.
                for (int i = 0; i < 500 && session.result.getValue().getFirst() == -1; i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                break;
            case "qr":
                ((FrameAnalyzer) ((ScanActivity) current()).scanStateLazy.getValue()).analyze(ScannerTest.qrFrame(argument));
                break;
            case "back":
                current().onBackPressed();
                break;
            default:
                // Unknown step names stop the run instead of being ignored.
                throw new IllegalArgumentException("unknown step " + step);
        }
        // Settling after every step lets started or finished activities take effect before the
        // next step looks up views.
        settle();
    }

    private Activity current() {
        // The deque's head is the most recently launched activity that is still open.
        return tasks.peek();
    }

    private View view(String idName) {
        Activity activity = current();
        // Resolves the id from its resource name in the app's package.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, so its buttons win over views of the same id in the
        // activity below.
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : activity.findViewById(id);
    }

    /** Starts the activity an intent resolves to in this app, as the system would; others are only named. */
    private Activity launch(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // An explicit component is used as given; otherwise the intent must resolve to an activity
        // of this app's own package, so links handled elsewhere get null.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : info != null && info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName()) ? info.activityInfo.name : null;
        if (name == null) {
            System.out.println("Opens outside the app: " + intent);
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            // setup() runs the activity to resumed before it is recorded and pushed.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            tasks.push(controller.get());
            // Surfaces are created after setup, when the layout's SurfaceViews exist and their
            // callbacks are registered.
            createSurfaces(controller.get().getWindow().getDecorView());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Settling here also follows whatever the new activity starts at once, and the returned
        // value is the top of the stack after that.
        settle();
        return tasks.peek();
    }

    /** The window gives each SurfaceView its surface, as on a device. */
    private static void createSurfaces(View view) {
        // Recurses over the view tree and calls surfaceCreated on every callback of each
        // SurfaceView's fake holder, which a device window would otherwise do.
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Runs what the app posted, for a while of its clock, and follows the activities it starts or finishes. */
    private void settle() {
        // At most 40 rounds of 100 ms of looper time each, so one settle covers up to 4 seconds of
        // the app's clock.
        for (int round = 0; round < 40; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The first activity with a queued start is handled; requests made for a result take
            // precedence over plain starts.
            for (Activity activity : tasks) {
                ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
                Intent next = request != null ? request.intent : shadowOf(activity).getNextStartedActivity();
                if (next != null) {
                    // Clearing the queue keeps the same intent from being launched again in a
                    // later round.
                    shadowOf(activity).clearNextStartedActivities();
                    Activity started = launch(next);
                    // Only starts with a non-negative request code, which launched an activity of
                    // this app, are paired so that a result can go back.
                    if (request != null && request.requestCode >= 0 && started != null) {
                        requests.put(started, request);
                        callers.put(started, activity);
                    }
                    // Returning here is enough, because launch() runs its own settle for the new
                    // state, and it also avoids iterating the stack after it has changed.
                    return;
                }
            }
            // Pops finished activities from the top while more than one remains, so the last one
            // stays for show() even if it is finishing.
            while (current().isFinishing() && tasks.size() > 1) {
                Activity done = tasks.pop();
                ShadowActivity.IntentForResult request = requests.remove(done);
                if (request != null) {
                    // Hands the finished activity's result code and intent to its caller under the
                    // original request intent.
                    shadowOf(callers.remove(done)).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
            }
            try {
                // A short wall-clock pause lets background threads make progress between looper
                // rounds.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void show() throws Exception {
        Activity activity = current();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        // Each side is at least 1 pixel, because a bitmap cannot have zero size before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View sheet = dialog.getWindow().getDecorView();
            canvas.save();
            // Places the dialog's window at the bottom of the screen, clamped at the top: with a
            // root 800 high and a sheet 300 high, the sheet is drawn from 500.
            canvas.translate(0, Math.max(0, root.getHeight() - sheet.getHeight()));
            sheet.draw(canvas);
            canvas.restore();
            System.out.println("Dialog:");
            printTexts(sheet);
        }
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Hidden or fully transparent views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) {
            return;
        }
        // Only non-empty texts are printed, indented under the screen or dialog heading.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof WebView) {
            System.out.println("  [web page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
