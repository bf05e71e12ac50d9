/*
 * Runs ScanActivity end to end. The tests cover the permission request and the restart, a decoded
 * link that finishes with a JPEG result, wrong codes and broken frames that only show snackbars,
 * and Camera2Controller opening, failing and releasing on the camera shadows. Tests build the
 * scanner through openScanner or scanIntent and feed qrFrame output straight into its
 * FrameAnalyzer. They move time with idle, or with await when the camera answers on its own
 * threads. The two shadows supply a Surface that a test can remove, and a YuvImage encoder that
 * works in plain Java.
 */
package app.haptics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.kurzdigital.android.zxingcpp.ZxingCpp;
import com.ralbevan.android.emrtdconnectorapp.R;
import com.ralbevan.android.emrtdconnectorapp.activity.ScanActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import analysis.FrameAnalyzer;
import camera.Camera2Controller;
import camera.CameraSessionCoroutineKt;
import com.kurzdigital.android.library.camera2.widget.AutoFitSurfaceView;
import imaging.CameraFrame;
import imaging.FramePlane;
import kotlin.Unit;
import kotlin.collections.SetsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The QR scanner and its camera controller on Robolectric's camera2 shadows: one back camera
 * with a 320x240 preview and YUV output. Frames are QR codes rendered by zxing into a
 * YUV_420_888-like CameraFrame. app.haptics is instrumented so that the scanner's clock moves
 * with the looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScannerTest.PreviewSurfaceView.class, ScannerTest.GrayJpegYuvImage.class},
        instrumentedPackages = "app.haptics")
public class ScannerTest {
    // The link prefixes passed in every scan intent. The first test reads them back from the
    // activity unchanged.
    private static final Set<String> PREFIXES =
            SetsKt.setOf("https://connector.example.org/connect", "https://validation.example.org/connect");
    private static final String LINK = "https://connector.example.org/connect?client_id=demo";

    private final Context context = RuntimeEnvironment.getApplication();
    private CameraCharacteristics characteristics;

    @Before
    public void addBackCamera() {
        // Activities get contexts of their own, with a display, as on a device.
        System.setProperty("robolectric.createActivityContexts", "true");
        // Registers a single camera "0" that faces back, with its sensor at 90 degrees. Its only
        // output size is 320x240, both for surface classes and for YUV_420_888, so the controller
        // has no other size to choose.
        characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics camera = shadowOf(characteristics);
        camera.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        camera.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        camera.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(320, 240))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(320, 240))
                .build());
        // The camera is added before each test, since every scanner built below opens camera "0"
        // from the CameraManager shadow.
        shadowOf(context.getSystemService(CameraManager.class)).addCamera("0", characteristics);
    }

    @After
    public void dropActivityContexts() {
        // Clears the property so that later tests in the same JVM are not given activity contexts.
        System.clearProperty("robolectric.createActivityContexts");
    }

    @Test
    public void asksForTheCameraAndGoesOnOnceGranted() {
        // No permission has been granted yet, so setup leaves the scanner asking for CAMERA with
        // its camera controller still unbuilt.
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, scanIntent()).setup();
        ScanActivity scanner = controller.get();
        assertEquals(SetsKt.setOf(ZxingCpp.Format.QR_CODE), scanner.formats);
        assertEquals(PREFIXES, scanner.expectedPrefixes);
        ShadowActivity.PermissionsRequest request = shadowOf(scanner).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        assertFalse(scanner.cameraControllerLazy.isInitialized());

        // Grants the permission first and then delivers the result, as a device would after the
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scanner.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        // After the grant, the controller holds a different ScanActivity, so the result restarted
        // the activity. The new instance builds its camera controller and registers exactly one
        // callback on the preview's holder.
        ScanActivity again = controller.get();
        assertNotSame(scanner, again);
        assertTrue(again.cameraControllerLazy.isInitialized());
        assertEquals(1, shadowOf(again.cameraPreview).getFakeSurfaceHolder().getCallbacks().size());
    }

    @Test
    public void aCodeWithASupportedLinkEndsTheScanner() throws IOException {
        ScanActivity scanner = openScanner();
        FrameAnalyzer analyzer = (FrameAnalyzer) scanner.scanStateLazy.getValue();
        Rect roi = analyzer.roi;
        // The region of interest must lie inside the 320x240 frame and exceed 100 pixels each way.
        // qrFrame draws its 150-pixel code at x 85 to 234 and y 45 to 194.
        assertTrue(new Rect(0, 0, 320, 240).contains(roi) && roi.width() > 100 && roi.height() > 100);

        analyzer.analyze(qrFrame(LINK));
        // 100 ms of main-looper time is enough here for the scanner to set its result and begin
        // finishing.
        idle(Duration.ofMillis(100));

        assertTrue(scanner.isFinishing());
        assertEquals(1f, scanner.visorView.getAlpha(), 0f);
        // ScanContract turns the activity's result code and intent back into a ScanOutput, the
        // same path the caller of the scanner takes.
        ScanOutput output = new ScanContract().parseResult(shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertSame(ScanStatus.SUCCESS, output.result);
        assertEquals(LINK, output.codeText);
        BufferedImage jpeg = ImageIO.read(new ByteArrayInputStream(output.jpeg));
        // The GrayJpegYuvImage shadow writes exactly the rect it is given. A JPEG of the roi's
        // size therefore shows that the scanner compressed the roi.
        assertEquals(roi.width(), jpeg.getWidth());
        assertEquals(roi.height(), jpeg.getHeight());
        // A cancelled result with no intent still parses, and gives CANCELED.
        assertSame(ScanStatus.CANCELED, new ScanContract().parseResult(Activity.RESULT_CANCELED, null).result);
    }

    @Test
    public void otherCodesAndDecoderFailuresOnlyShowMessages() {
        ScanActivity scanner = openScanner();
        FrameAnalyzer analyzer = (FrameAnalyzer) scanner.scanStateLazy.getValue();

        // In this run the first wrong code shows no snackbar within 500 ms. After 2000 ms more,
        // the same code shows the wrong-code message.
        analyzer.analyze(qrFrame("https://example.org/elsewhere"));
        idle(Duration.ofMillis(500));
        assertFalse(scanner.isFinishing());
        assertNull(scanner.findViewById(com.google.android.material.R.id.snackbar_text));

        idle(Duration.ofMillis(2000));
        analyzer.analyze(qrFrame("https://example.org/elsewhere"));
        idle(Duration.ofMillis(500));
        assertEquals(scanner.getString(R.string.scan_message_wrong_code), snackbarText(scanner));

        // The luma plane holds 10 bytes where 320x240 needs 76800, and there are no chroma planes.
        // Decoding fails, and the scanner only shows the decoder-failed message.
        FramePlane[] cut = {new FramePlane(ByteBuffer.allocate(10), 1, 320), null, null};
        analyzer.analyze(new CameraFrame(ImageFormat.YUV_420_888, cut, 320, 240, new Rect(0, 0, 320, 240)));
        idle(Duration.ofMillis(1000));
        assertEquals(scanner.getString(R.string.scan_message_decoder_failed), snackbarText(scanner));
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void cameraControllerRunsOnTheShadows() {
        ScanActivity scanner = openScanner();
        Camera2Controller camera = (Camera2Controller) scanner.cameraControllerLazy.getValue();
        AutoFitSurfaceView view = scanner.cameraPreview;
        assertNotNull(camera.getCameraDevice());
        // 90 is the SENSOR_ORIENTATION set in addBackCamera.
        assertEquals(90, camera.jpegOrientation);
        // 320x240 is the only size the camera offers, so the controller must pick it.
        assertEquals(new Size(320, 240), camera.captureSize);
        // 0.75 is 240 / 320, the two sides of the capture size.
        assertEquals(0.75f, view.getAspectRatio(), 0f);

        // Preview, capture and release run in that order against the shadows. Release then drops
        // both the device and the preview surface.
        camera.startPreview();
        camera.takePicture();
        camera.releaseResources();
        assertNull(camera.getCameraDevice());
        assertNull(camera.getPreviewSurface());

        // A session that fails still leaves the device where releaseResources closes it.
        PreviewSurfaceView preview = Shadow.extract(view);
        // The surface is kept so it can be put back. With the holder's surface null, the session
        // cannot be set up.
        Surface surface = preview.surface;
        preview.surface = null;
        AtomicReference<Object> failed = new AtomicReference<>();
        // The failure can come back through the continuation or be thrown straight out of
        // openSession. Both paths end in failed, so the wait below covers either.
        try {
            CameraSessionCoroutineKt.openSession(camera, "0", view, characteristics, reader -> { }, opened -> Unit.INSTANCE,
                    resultInto(failed));
        } catch (NullPointerException e) {
            // The camera opened at once, so the failure came back here.
            failed.set(e);
        }
        await(() -> failed.get() != null);
        assertNotNull(camera.getCameraDevice());
        preview.surface = surface;

        // With the surface restored, the open callback sets ready. The controller then uses the
        // holder's own surface as its preview surface, and the view's left, top, right and bottom
        // as activeArea.
        AtomicBoolean ready = new AtomicBoolean();
        CameraSessionCoroutineKt.openSession(camera, "0", view, characteristics, reader -> { }, opened -> {
            ready.set(true);
            return Unit.INSTANCE;
        }, resultInto(new AtomicReference<>()));
        await(ready::get);
        assertNotNull(camera.getCameraDevice());
        assertSame(view.getHolder().getSurface(), camera.getPreviewSurface());
        assertEquals(new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()), camera.activeArea);
    }

    @Test
    public void cameraErrorsAndReleasesLeaveTheControllerWorking() throws InterruptedException {
        ScanActivity scanner = openScanner();
        Camera2Controller camera = (Camera2Controller) scanner.cameraControllerLazy.getValue();
        AutoFitSurfaceView view = scanner.cameraPreview;
        // A disconnect after the open leaves the camera thread running.
        shadowOf(context.getSystemService(CameraManager.class)).triggerDisconnect();
        // The handler still runs a posted task after the disconnect, which shows the camera thread
        // is alive.
        awaitCameraThread(camera);

        // An open that fails hands null to its caller, and the next open still runs.
        PreviewSurfaceView preview = Shadow.extract(view);
        Surface surface = preview.surface;
        preview.surface = null;
        // Starts at the view, a value that is neither null nor a device, so the wait below can
        // only pass once the callback has stored null.
        AtomicReference<Object> opened = new AtomicReference<>(view);
        Function1<CameraDevice, Unit> callback = device -> {
            opened.set(device);
            return Unit.INSTANCE;
        };
        camera.openCamera(view, null, callback);
        await(() -> opened.get() == null);
        preview.surface = surface;
        camera.openCamera(view, null, callback);
        await(() -> opened.get() != null);

        // A camera that opens after a release is closed, not kept.
        CountDownLatch gate = new CountDownLatch(1);
        // Blocks the camera handler's thread until gate opens. Whatever the next open posts to
        // that thread then waits until after releaseResources.
        camera.getCameraHandler().post(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // The shadow manager's last created device is read by reflection. A changed value means
        // the open has reached the manager while the handler is still blocked.
        Object last = ReflectionHelpers.getStaticField(ShadowCameraManager.class, "lastDevice");
        camera.openCamera(view, null, null);
        await(() -> ReflectionHelpers.getStaticField(ShadowCameraManager.class, "lastDevice") != last);
        camera.releaseResources();
        gate.countDown();
        awaitCameraThread(camera);
        // Extra real time, after the handler round trip, for the late device's handling to finish
        // before the last check.
        Thread.sleep(200);
        assertNull(camera.getCameraDevice());
    }

    /** A continuation that keeps what the suspended call ends with. */
    private static Continuation<Unit> resultInto(AtomicReference<Object> result) {
        // resumeWith receives the Kotlin Result boxed as an Object, which is either the value or a
        // failure. It is stored as it comes, so a test only needs to see a non-null entry.
        return new Continuation<Unit>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object value) {
                result.set(value);
            }
        };
    }

    // The handler runs tasks in the order they were posted. Once this marker has run, everything
    // posted to the camera thread before it has run too.
    private static void awaitCameraThread(Camera2Controller camera) {
        AtomicBoolean ran = new AtomicBoolean();
        camera.getCameraHandler().post(() -> ran.set(true));
        await(ran::get);
    }

    /** Starts the scanner with the permission, creates its surface and waits until it takes results. */
    private ScanActivity openScanner() {
        // Granted before the build, so setup goes straight to the camera without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, scanIntent()).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(scanner.cameraPreview).getFakeSurfaceHolder();
        // The fake holder never creates a surface itself, so each registered callback is told by
        // hand, as a real SurfaceView would do.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        FrameAnalyzer analyzer = (FrameAnalyzer) scanner.scanStateLazy.getValue();
        // Waits until the analyzer's resultFlag holds, so the frames fed by the tests are acted
        // on.
        await(() -> analyzer.resultFlag);
        return scanner;
    }

    private Intent scanIntent() {
        // Builds the intent the same way a caller does, through ScanContract, with both prefixes
        // and QR as the only format.
        return new ScanContract().createIntent(context, new ScanInput(PREFIXES, SetsKt.setOf(ZxingCpp.Format.QR_CODE)));
    }

    /** A 320x240 YUV_420_888 frame, planes apart, with the QR code of text in the middle. */
    public static CameraFrame qrFrame(String text) {
        // Luma starts all white (255), and each dark module of the code is set to 0. The 150x150
        // code goes at x offset 85 = (320 - 150) / 2 and y offset 45 = (240 - 150) / 2, so it is
        // centred.
        byte[] luma = new byte[320 * 240];
        Arrays.fill(luma, (byte) 255);
        try {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 150, 150);
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        luma[(y + 45) * 320 + x + 85] = 0;
                    }
                }
            }
        } catch (com.google.zxing.WriterException e) {
            throw new AssertionError(e);
        }
        // Chroma is subsampled by two each way, so each plane is 160x120 = 19200 bytes. It is
        // filled with 128, which gives no colour.
        byte[] chroma = new byte[160 * 120];
        Arrays.fill(chroma, (byte) 128);
        // U gets a clone, so the two chroma planes never share an array. All planes have pixel
        // stride 1, with row strides of 320 and 160.
        FramePlane[] planes = {new FramePlane(ByteBuffer.wrap(luma), 1, 320),
                new FramePlane(ByteBuffer.wrap(chroma.clone()), 1, 160), new FramePlane(ByteBuffer.wrap(chroma), 1, 160)};
        return new CameraFrame(ImageFormat.YUV_420_888, planes, 320, 240, new Rect(0, 0, 320, 240));
    }

    private static String snackbarText(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Null when no snackbar is on screen, which the no-message check relies on.
        return text == null ? null : text.getText().toString();
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper until done holds; the camera answers on its own threads. */
    private static void await(BooleanSupplier done) {
        // Runs at most 1000 rounds. Each round advances the main looper 10 ms and sleeps 5 ms of
        // real time for the camera threads. If done still fails after that, the assertion fails
        // the test.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** The preview's holder hands out a real surface, as a device's does once the surface exists. */
    @Implements(SurfaceView.class)
    public static class PreviewSurfaceView extends ShadowSurfaceView {
        /** Null stands for a surface that is not there yet. */
        public Surface surface = new Surface(new SurfaceTexture(0));
        /**
         * getSurface reads the field on each call, so a test that sets surface to null makes the
         * holder report no surface until it is restored.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    /** YuvImage's JPEG encoder is native: this one writes the luminance of the rectangle. */
    @Implements(YuvImage.class)
    public static class GrayJpegYuvImage {
        @RealObject
        private YuvImage image;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
            BufferedImage gray = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_BYTE_GRAY);
            // Only the Y plane is read, at index (rect.top + y) * stride + rect.left + x. For
            // example, with top 45, left 85 and stride 320, pixel (0, 0) reads index 14485.
            int stride = image.getStrides()[0];
            for (int y = 0; y < rect.height(); y++) {
                for (int x = 0; x < rect.width(); x++) {
                    // The & 0xff turns the signed byte into the 0..255 sample the raster expects.
                    gray.getRaster().setSample(x, y, 0, image.getYuvData()[(rect.top + y) * stride + rect.left + x] & 0xff);
                }
            }
            try {
                return ImageIO.write(gray, "jpg", stream);
            } catch (IOException e) {
                // A write failure is reported as false, the return value the platform method uses
                // for a failed encode.
                return false;
            }
        }
    }
}
