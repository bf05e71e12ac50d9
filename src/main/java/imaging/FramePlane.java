package imaging;

import java.nio.ByteBuffer;

/** One plane of a CameraFrame: its bytes and their strides. */
public final class FramePlane {
    public final ByteBuffer buffer;
    public final int pixelStride;
    public final int rowStride;

    public FramePlane(ByteBuffer buffer, int pixelStride, int rowStride) {
        this.buffer = buffer;
        this.pixelStride = pixelStride;
        this.rowStride = rowStride;
    }
}
