/*
 * Handles scan events for a ScanActivity, chosen by kind. Kind 0 is the per-frame callback given
 * to the FrameAnalyzer: it decodes a barcode from the frame. When the text starts with an expected
 * prefix and the result flag can be consumed, it encodes the frame as JPEG, returns the text and
 * the JPEG as the activity result, and finishes. Other kinds copy the camera's JPEG orientation to
 * the analyzer, map the visor view into frame coordinates as the analyzer's region of interest,
 * and post a delayed VibrateRunnable. The shared result flag, taken through consumeResultFlag,
 * lets the success path and each message fire once per arming.
 */
package app.haptics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.util.Size;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import analysis.FrameAnalyzer;
import camera.Camera2Controller;
import com.ralbevan.android.emrtdconnectorapp.R;
import com.ralbevan.android.emrtdconnectorapp.activity.ScanActivity;
import com.ralbevan.android.emrtdconnectorapp.widget.OverlayWithROIView;
import com.kurzdigital.android.zxingcpp.ZxingCpp;
import imaging.CameraFrame;
import imaging.FramePlane;
import util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ScanFrameHandler extends Lambda implements Function1 {
    /**
     * 0 selects the frame callback; any other value selects the camera-setup path.
     */
    public final int kind;
    public final ScanBaseActivity activity;

    /**
     * super(1) declares a one-argument Kotlin function.
     */
    public ScanFrameHandler(ScanBaseActivity scanBaseActivity, int kind) {
        super(1);
        this.kind = kind;
        this.activity = scanBaseActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                CameraFrame frame = (CameraFrame) obj;
                Intrinsics.checkNotNullParameter(frame, "image");
                ScanActivity scanActivity = (ScanActivity) activity;
                String text = null;
                try {
                    // formats must be assigned before frames arrive; if it is null, the Kotlin
                    // uninitialized-property exception is thrown.
                    Set formats = scanActivity.formats;
                    if (formats == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("formats");
                        throw null;
                    }
                    // A null result or a null text ends the frame with no state change, so the
                    // repeat tracking below only sees frames where a code was read.
                    ZxingCpp.Result result = ZxingDecoder.readImage(ZxingCpp.INSTANCE, frame, formats);
                    if (result != null) {
                        text = result.getText();
                    }
                    if (text == null) {
                        return Unit.INSTANCE;
                    }
                } catch (Throwable unused) {
                    // Any decoder failure shows an indefinite message, but only if the flag is
                    // consumed. A run of failing frames therefore shows the message once and
                    // leaves the flag cleared.
                    if (scanActivity.consumeResultFlag()) {
                        View visorView = scanActivity.visorView;
                        if (visorView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("visorView");
                            throw null;
                        }
                        Snackbar.make(visorView, R.string.scan_message_decoder_failed, Snackbar.LENGTH_INDEFINITE).show();
                    }
                    return Unit.INSTANCE;
                }
                Iterable prefixes = scanActivity.expectedPrefixes;
                if (prefixes == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("expectedPrefixes");
                    throw null;
                }
                // prefix stays null when the list is empty or no entry matches.
                Iterator it = prefixes.iterator();
                String prefix;
                while (true) {
                    if (!it.hasNext()) {
                        prefix = null;
                        break;
                    }
                    prefix = (String) it.next();
                    // Uses the first expected prefix that the text starts with. With no match, only
                    // the repeat tracking below runs.
                    if (text.startsWith(prefix)) {
                        break;
                    }
                }
                // The flag is consumed only after a prefix matched, so a text with no matching
                // prefix leaves the flag armed for the repeat check below.
                if (prefix != null && scanActivity.consumeResultFlag()) {
                    // Only the YUV_420_888 layout is converted to NV21.
                    if (frame.format != ImageFormat.YUV_420_888) {
                        // This throw is outside the decode try block, so it leaves invoke after
                        // the flag has already been consumed.
                        throw new IllegalArgumentException("Invalid image format");
                    }
                    // Copy the Y plane, then the chroma bytes in NV21 (VU) order.
                    ByteBuffer yBuffer = frame.planes[0].buffer;
                    // rewind resets the position, so a buffer that was read earlier is still
                    // copied from its start.
                    yBuffer.rewind();
                    int ySize = yBuffer.remaining();
                    // The buffer is the Y size plus half of it for chroma, e.g. ySize 307200
                    // gives 460800 bytes.
                    int nv21Size = (ySize / 2) + ySize;
                    byte[] nv21 = new byte[nv21Size];
                    yBuffer.get(nv21, 0, ySize);
                    // When ImageUtils.hasNv21Layout holds, the remaining bytes of plane 2 are
                    // copied as they are into the area after the Y bytes.
                    if (ImageUtils.hasNv21Layout(frame)) {
                        ByteBuffer vuBuffer = frame.planes[2].buffer;
                        vuBuffer.rewind();
                        vuBuffer.get(nv21, ySize, vuBuffer.remaining());
                    } else {
                        ByteBuffer uBuffer = frame.planes[1].buffer;
                        uBuffer.rewind();
                        ByteBuffer vBuffer = frame.planes[2].buffer;
                        vBuffer.rewind();
                        // chromaSize is half of ySize; for example, ySize 307200 gives 153600. The
                        // wrapped buffer writes straight into nv21, after the Y bytes.
                        int chromaSize = nv21Size - ySize;
                        ByteBuffer chroma = ByteBuffer.wrap(nv21, ySize, chromaSize);
                        int pixelStride = frame.planes[1].pixelStride;
                        // Above stride 1, each V and U byte is followed by pixelStride - 1 bytes
                        // that are skipped; for example, stride 2 skips one byte per sample. The
                        // loop stops once V is empty, so the last sample needs no trailing
                        // padding.
                        if (pixelStride > 1) {
                            byte[] padding = new byte[pixelStride - 1];
                            while (true) {
                                chroma.put(vBuffer.get());
                                chroma.put(uBuffer.get());
                                if (!vBuffer.hasRemaining()) {
                                    break;
                                }
                                vBuffer.get(padding);
                                uBuffer.get(padding);
                            }
                        } else {
                            // With stride 1, V and U bytes are interleaved one by one until V runs
                            // out.
                            while (vBuffer.hasRemaining()) {
                                chroma.put(vBuffer.get());
                                chroma.put(uBuffer.get());
                            }
                        }
                    }
                    // YuvImage gets the Y row stride and a chroma row stride. Without the NV21
                    // layout, the chroma stride is the U plane's samples per row doubled for
                    // interleaving; for example, rowStride 640 and pixelStride 2 give 640.
                    int[] strides = null;
                    if (frame.format == ImageFormat.YUV_420_888) {
                        FramePlane[] planes = frame.planes;
                        strides = new int[]{frame.planes[0].rowStride, ImageUtils.hasNv21Layout(frame) ? frame.planes[2].rowStride : ((planes[1].rowStride / planes[1].pixelStride) * 2)};
                    }
                    YuvImage yuvImage = new YuvImage(nv21, ImageFormat.NV21, frame.width, frame.height, strides);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] jpeg;
                    try (byteArrayOutputStream) {
                        // Only frame.cropRect is encoded, at JPEG quality 50. An IOException from
                        // the stream is rethrown unchecked and leaves invoke.
                        yuvImage.compressToJpeg(frame.cropRect, 50, byteArrayOutputStream);
                        jpeg = byteArrayOutputStream.toByteArray();
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("CODE_TEXT", text);
                    intent.putExtra("JPEG", jpeg);
                    // The decoded text and the JPEG are returned in the extras.
                    scanActivity.setResult(Activity.RESULT_OK, intent);
                    // The activity finishes before the VibrateRunnable of kind 1 is posted. That
                    // runnable runs later on the main thread through the visor view's queue.
                    scanActivity.finish();
                    View visorView = scanActivity.visorView;
                    if (visorView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("visorView");
                        throw null;
                    }
                    visorView.post(new VibrateRunnable(scanActivity, 1));
                }
                // A new text starts a 2000 ms window. The same text read after the window, with
                // the flag consumed, shows a message. Setting lastScanTime to Long.MAX_VALUE and
                // keeping the text in lastResult stops that message until a different text is read,
                // and resultFlag is then re-armed.
                if (!Intrinsics.areEqual(scanActivity.lastResult, text)) {
                    // A different text, including the first text read while lastResult is null,
                    // restarts tracking. For example, a read at time 10000 sets lastScanTime to
                    // 12000, so the same text seen again at 12001 qualifies for the message.
                    scanActivity.lastResult = text;
                    scanActivity.lastScanTime = System.currentTimeMillis() + 2000;
                } else if (System.currentTimeMillis() > scanActivity.lastScanTime && scanActivity.consumeResultFlag()) {
                    View visorView = scanActivity.visorView;
                    if (visorView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("visorView");
                        throw null;
                    }
                    Snackbar.make(visorView, R.string.scan_message_wrong_code, Snackbar.LENGTH_LONG).show();
                    scanActivity.lastScanTime = Long.MAX_VALUE;
                    scanActivity.lastResult = text;
                    ((FrameAnalyzer) scanActivity.scanStateLazy.getValue()).resultFlag = true;
                }
                // Every frame that produced text ends here, whether or not it matched a prefix.
                return Unit.INSTANCE;
            // On this path, the analyzer's rotation is first set from the controller's
            // jpegOrientation.
            default:
                ((FrameAnalyzer) activity.scanStateLazy.getValue()).rotation = ((Camera2Controller) activity.cameraControllerLazy.getValue()).jpegOrientation;
                ScanActivity scanActivity2 = (ScanActivity) activity;
                Camera2Controller camera2Controller = (Camera2Controller) scanActivity2.cameraControllerLazy.getValue();
                Size captureSize = camera2Controller.captureSize;
                // captureSize must be set before this path runs; if it is null, the parameter
                // check throws.
                Intrinsics.checkNotNullParameter(captureSize, "frameSize");
                // frameRect covers the whole capture size, with its origin at 0,0.
                Rect frameRect = new Rect(0, 0, captureSize.getWidth(), captureSize.getHeight());
                // With no activeArea, the mapping is skipped and the analyzer keeps its previous
                // roi.
                Rect previewRect = camera2Controller.activeArea;
                // Map the visor view's bounds into frame coordinates.
                Matrix matrix;
                if (previewRect != null) {
                    // frameMatrix gets 0 as its last argument and previewMatrix gets the negated
                    // jpegOrientation. If either is null, the mapping is abandoned.
                    Matrix frameMatrix = ImageUtils.createTransform(camera2Controller, frameRect, 0);
                    Matrix previewMatrix = ImageUtils.createTransform(camera2Controller, previewRect, -camera2Controller.jpegOrientation);
                    matrix = (frameMatrix == null || previewMatrix == null) ? null : new Matrix();
                    if (matrix != null) {
                        // A previewMatrix that cannot be inverted also abandons the mapping.
                        Matrix previewInverse = new Matrix();
                        if (!previewMatrix.invert(previewInverse)) {
                            matrix = null;
                        }
                        if (matrix != null) {
                            // With this postConcat order, matrix applies frameMatrix first and
                            // then the inverse of previewMatrix.
                            matrix.postConcat(frameMatrix);
                            matrix.postConcat(previewInverse);
                        }
                    }
                } else {
                    matrix = null;
                }
                // viewToFrame is the inverse of matrix, so it applies previewMatrix and then the
                // inverse of frameMatrix. It is null when matrix is null or cannot be inverted.
                Matrix viewToFrame = matrix != null ? new Matrix() : null;
                if (viewToFrame != null) {
                    if (!matrix.invert(viewToFrame)) {
                        viewToFrame = null;
                    }
                }
                if (viewToFrame != null) {
                    View visorView = scanActivity2.visorView;
                    if (visorView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("visorView");
                        throw null;
                    }
                    Rect visorRect = new Rect(visorView.getLeft(), visorView.getTop(), visorView.getRight(), visorView.getBottom());
                    RectF mapped = new RectF(visorRect);
                    // mapRect returns false when the mapped rectangle is no longer axis-aligned,
                    // for example under a 45 degree rotation. In that case the roi is left
                    // unchanged.
                    if (viewToFrame.mapRect(mapped)) {
                        Rect roi = new Rect();
                        // roundOut rounds outward, so the integer roi fully covers the mapped
                        // area; for example, left 10.4 becomes 10 and right 99.2 becomes 100.
                        mapped.roundOut(roi);
                        ((FrameAnalyzer) scanActivity2.scanStateLazy.getValue()).roi = roi;
                    }
                }
                OverlayWithROIView overlayWithROIView = scanActivity2.overlayView;
                if (overlayWithROIView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("overlayView");
                    throw null;
                }
                View visorView = scanActivity2.visorView;
                if (visorView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("visorView");
                    throw null;
                }
                // The overlay is updated from the visor view whether or not the roi was set.
                overlayWithROIView.setROI(visorView);
                View cameraPreview = scanActivity2.cameraPreview;
                if (cameraPreview != null) {
                    // The VibrateRunnable of kind 0 runs 250 ms later. A missing cameraPreview
                    // throws instead, after the overlay was already updated.
                    cameraPreview.postDelayed(new VibrateRunnable(scanActivity2, 0), 250L);
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("cameraPreview");
                throw null;
        }
    }
}
