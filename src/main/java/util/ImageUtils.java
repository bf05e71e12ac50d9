package util;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import java.nio.ByteBuffer;

import camera.Camera2Controller;
import imaging.CameraFrame;

/** Helpers for the scanner's camera frames. */
public final class ImageUtils {
    private ImageUtils() {
    }

    /**
     * True when the V plane (2) and the U plane (1) are one interleaved buffer in VU order, so the
     * V plane already holds the chroma bytes of NV21. Writes one V byte for the test and puts it
     * back.
     */
    public static boolean hasNv21Layout(CameraFrame frame) {
        ByteBuffer u = frame.planes[1].buffer;
        ByteBuffer v = frame.planes[2].buffer;
        if (frame.planes[1].pixelStride != 2 || frame.planes[2].pixelStride != 2 || v.isReadOnly()
                || v.capacity() < 2 || u.capacity() < 1) {
            return false;
        }
        byte saved = v.get(1);
        byte probe = (byte) ~saved;
        v.put(1, probe);
        boolean shared = u.get(0) == probe;
        v.put(1, saved);
        return shared && u.get(0) == saved;
    }

    /**
     * Maps rect onto the square (-1000, -1000)-(1000, 1000), the camera's metering space, and then
     * turns it by rotation degrees, so that the camera frame and the preview meet in one space.
     * Null for an empty rect.
     */
    public static Matrix createTransform(Camera2Controller controller, Rect rect, int rotation) {
        if (rect.isEmpty()) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(rect), new RectF(-1000f, -1000f, 1000f, 1000f), Matrix.ScaleToFit.FILL);
        matrix.postRotate(rotation);
        return matrix;
    }
}
