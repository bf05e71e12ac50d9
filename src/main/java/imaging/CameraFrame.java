package imaging;

import android.graphics.Rect;

/**
 * One camera image as the scanner reads it: the image format, its planes (Y, U, V for
 * YUV_420_888), its size, the part to decode and how far it is turned.
 */
public final class CameraFrame {
    public final int format;
    public final FramePlane[] planes;
    public final int width;
    public final int height;
    public Rect cropRect;
    public int rotation;

    public CameraFrame(int format, FramePlane[] planes, int width, int height, Rect cropRect) {
        this.format = format;
        this.planes = planes;
        this.width = width;
        this.height = height;
        this.cropRect = cropRect;
    }
}
