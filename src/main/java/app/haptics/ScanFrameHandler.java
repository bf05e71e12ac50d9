package app.haptics;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.util.Size;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import analysis.FrameAnalyzer;
import camera.Camera2Controller;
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

/**
 * Kind 0 handles one camera frame. Any other kind recomputes the region of interest from the visor
 * view.
 */
public final class ScanFrameHandler extends Lambda implements Function1 {
    public final int kind;
    public final ScanBaseActivity activity;

    public ScanFrameHandler(ScanBaseActivity scanBaseActivity, int i) {
        super(1);
        this.kind = i;
        this.activity = scanBaseActivity;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        int i = this.kind;
        ScanBaseActivity scanBaseActivity = this.activity;
        switch (i) {
            case 0:
                CameraFrame frame = (CameraFrame) obj;
                Intrinsics.checkNotNullParameter(frame, "image");
                ScanActivity scanActivity = (ScanActivity) scanBaseActivity;
                scanActivity.getClass();
                String text = null;
                try {
                    int i2 = ScanActivity.DEFAULT_FLAG;
                    ZxingCpp zxingCpp = ZxingCpp.INSTANCE;
                    Set set = scanActivity.formats;
                    if (set == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("formats");
                        throw null;
                    }
                    ZxingCpp.Result readImage = ZxingDecoder.readImage(zxingCpp, frame, set);
                    if (readImage != null) {
                        text = readImage.getText();
                    }
                    if (text == null) {
                        return unit;
                    }
                } catch (Throwable unused) {
                    if (scanActivity.consumeResultFlag()) {
                        View view = scanActivity.visorView;
                        if (view == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("visorView");
                            throw null;
                        }
                        Snackbar.make(view, 2131821051, Snackbar.LENGTH_INDEFINITE).show();
                    }
                    return unit;
                }
                Iterable prefixes = scanActivity.expectedPrefixes;
                if (prefixes == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("expectedPrefixes");
                    throw null;
                }
                Iterator it = prefixes.iterator();
                Object obj2;
                while (true) {
                    if (!it.hasNext()) {
                        obj2 = null;
                        break;
                    }
                    obj2 = it.next();
                    // Uses the first expected prefix that the text starts with. With no match, only
                    // the repeat tracking below runs.
                    if (text.startsWith((String) obj2)) {
                        break;
                    }
                }
                if (((String) obj2) != null && scanActivity.consumeResultFlag()) {
                    ScanStatus scanStatus = ScanStatus.CANCELED;
                    // 35 is ImageFormat.YUV_420_888, and only that layout is converted to NV21.
                    if (frame.format != 35) {
                        throw new IllegalArgumentException("Invalid image format");
                    }
                    // Copy the Y plane, then the chroma bytes in NV21 (VU) order.
                    ByteBuffer byteBuffer = frame.planes[0].buffer;
                    byteBuffer.rewind();
                    int remaining = byteBuffer.remaining();
                    // The buffer is the Y size plus half of it for chroma, e.g. remaining 307200
                    // gives 460800 bytes.
                    int i3 = (remaining / 2) + remaining;
                    byte[] bArr = new byte[i3];
                    byteBuffer.get(bArr, 0, remaining);
                    if (ImageUtils.hasNv21Layout(frame)) {
                        // With an NV21 layout, plane 2 already holds interleaved VU bytes and is
                        // copied whole.
                        ByteBuffer byteBuffer2 = frame.planes[2].buffer;
                        byteBuffer2.rewind();
                        byteBuffer2.get(bArr, remaining, byteBuffer2.remaining());
                    } else {
                        ByteBuffer byteBuffer3 = frame.planes[1].buffer;
                        byteBuffer3.rewind();
                        ByteBuffer byteBuffer4 = frame.planes[2].buffer;
                        byteBuffer4.rewind();
                        int i4 = i3 - remaining;
                        ByteBuffer wrap = ByteBuffer.wrap(bArr, remaining, i4);
                        int i5 = frame.planes[1].pixelStride;
                        // Takes one V byte then one U byte, and skips pixelStride - 1 bytes
                        // between samples. The skip comes after the hasRemaining check because the
                        // last sample may have no padding after it.
                        if (i5 > 1) {
                            byte[] bArr2 = new byte[i5 - 1];
                            while (true) {
                                wrap.put(byteBuffer4.get());
                                wrap.put(byteBuffer3.get());
                                if (!byteBuffer4.hasRemaining()) {
                                    break;
                                }
                                byteBuffer4.get(bArr2);
                                byteBuffer3.get(bArr2);
                            }
                        } else {
                            while (byteBuffer4.hasRemaining()) {
                                wrap.put(byteBuffer4.get());
                                wrap.put(byteBuffer3.get());
                            }
                        }
                    }
                    int[] iArr = null;
                    if (frame.format == 35) {
                        FramePlane[] planes = frame.planes;
                        // For interleaved output, the chroma row stride is samples per row times
                        // two, e.g. rowStride 320 with pixelStride 2 gives 320.
                        iArr = new int[]{frame.planes[0].rowStride, ImageUtils.hasNv21Layout(frame) ? frame.planes[2].rowStride : ((planes[1].rowStride / planes[1].pixelStride) * 2)};
                    }
                    // 17 is ImageFormat.NV21.
                    YuvImage yuvImage = new YuvImage(bArr, 17, frame.width, frame.height, iArr);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] jpeg;
                    try (byteArrayOutputStream) {
                        // Only cropRect is encoded, at JPEG quality 50.
                        yuvImage.compressToJpeg(frame.cropRect, 50, byteArrayOutputStream);
                        jpeg = byteArrayOutputStream.toByteArray();
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("CODE_TEXT", text);
                    intent.putExtra("JPEG", jpeg);
                    // -1 is RESULT_OK, and the decoded text and the JPEG are returned in the
                    // extras.
                    scanActivity.setResult(-1, intent);
                    scanActivity.finish();
                    View view2 = scanActivity.visorView;
                    if (view2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("visorView");
                        throw null;
                    }
                    view2.post(new VibrateRunnable(scanActivity, 1));
                }
                // A new text starts a 2000 ms window. The same text read after the window, with
                // the flag consumed, shows a message. Setting lastScanTime to Long.MAX_VALUE and
                // keeping the text in lastResult stops that message until a different text is read,
                // and resultFlag is then re-armed.
                if (!Intrinsics.areEqual(scanActivity.lastResult, text)) {
                    scanActivity.lastResult = text;
                    scanActivity.lastScanTime = System.currentTimeMillis() + 2000;
                } else if (System.currentTimeMillis() > scanActivity.lastScanTime && scanActivity.consumeResultFlag()) {
                    View view3 = scanActivity.visorView;
                    if (view3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("visorView");
                        throw null;
                    }
                    Snackbar.make(view3, 2131820861, Snackbar.LENGTH_LONG).show();
                    scanActivity.lastScanTime = Long.MAX_VALUE;
                    scanActivity.lastResult = text;
                    ((FrameAnalyzer) scanActivity.scanStateLazy.getValue()).resultFlag = true;
                }
                return unit;
            default:
                Rect rect = (Rect) obj;
                int i6 = ScanBaseActivity.DEFAULT_MODE;
                ((FrameAnalyzer) scanBaseActivity.scanStateLazy.getValue()).rotation = ((Camera2Controller) scanBaseActivity.cameraControllerLazy.getValue()).jpegOrientation;
                ScanActivity scanActivity2 = (ScanActivity) scanBaseActivity;
                Camera2Controller camera2Controller = (Camera2Controller) scanActivity2.cameraControllerLazy.getValue();
                Size captureSize = camera2Controller.captureSize;
                Intrinsics.checkNotNullParameter(captureSize, "frameSize");
                Rect rect2 = new Rect(0, 0, captureSize.getWidth(), captureSize.getHeight());
                Rect previewRect = camera2Controller.activeArea;
                // Map the visor view's bounds into frame coordinates.
                Matrix matrix;
                if (previewRect != null) {
                    Matrix frameMatrix = ImageUtils.createTransform(camera2Controller, rect2, 0);
                    Matrix previewMatrix = ImageUtils.createTransform(camera2Controller, previewRect, -camera2Controller.jpegOrientation);
                    // Frame-to-preview transform, built as frameMatrix followed by the inverse of
                    // previewMatrix. A missing or non-invertible transform leaves roi unchanged.
                    matrix = (frameMatrix == null || previewMatrix == null) ? null : new Matrix();
                    if (matrix != null) {
                        Matrix matrix2 = new Matrix();
                        if (!previewMatrix.invert(matrix2)) {
                            matrix = null;
                        }
                        if (matrix != null) {
                            matrix.postConcat(frameMatrix);
                            matrix.postConcat(matrix2);
                        }
                    }
                } else {
                    matrix = null;
                }
                // The inverse maps the visor's view coordinates into frame coordinates.
                Matrix matrix3 = matrix != null ? new Matrix() : null;
                if (matrix3 != null) {
                    if (!matrix.invert(matrix3)) {
                        matrix3 = null;
                    }
                }
                if (matrix3 != null) {
                    View view4 = scanActivity2.visorView;
                    if (view4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("visorView");
                        throw null;
                    }
                    Rect rect3 = new Rect(view4.getLeft(), view4.getTop(), view4.getRight(), view4.getBottom());
                    RectF rectF = new RectF(rect3);
                    // mapRect returns false when the result is not axis-aligned, and in that case
                    // roi is not updated.
                    if (matrix3.mapRect(rectF)) {
                        Rect rect4 = new Rect();
                        // roundOut keeps the integer ROI covering the whole mapped area.
                        rectF.roundOut(rect4);
                        ((FrameAnalyzer) scanActivity2.scanStateLazy.getValue()).roi = rect4;
                    }
                }
                OverlayWithROIView overlayWithROIView = scanActivity2.overlayView;
                if (overlayWithROIView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("overlayView");
                    throw null;
                }
                View view5 = scanActivity2.visorView;
                if (view5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("visorView");
                    throw null;
                }
                overlayWithROIView.setROI(view5);
                View view6 = scanActivity2.cameraPreview;
                if (view6 != null) {
                    view6.postDelayed(new VibrateRunnable(scanActivity2, 0), 250L);
                    return unit;
                }
                Intrinsics.throwUninitializedPropertyAccessException("cameraPreview");
                throw null;
        }
    }
}
