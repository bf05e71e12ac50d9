package analysis;

import android.graphics.Rect;
import android.media.Image;
import android.media.ImageReader;

import analyzer.ImageAnalyzer;
import imaging.CameraFrame;
import imaging.FramePlane;
import kotlin.jvm.functions.Function1;

/**
 * Hands each camera image to onFrame as a CameraFrame, cut to the region of interest and marked
 * with the rotation. resultFlag, guarded by lock, is armed when a result may be reported.
 */
public final class FrameAnalyzer implements ImageAnalyzer {
    public final Object lock = new Object();
    public volatile boolean resultFlag;
    public volatile int rotation;
    public volatile Rect roi;
    private final Function1<CameraFrame, ?> onFrame;

    public FrameAnalyzer(Function1<CameraFrame, ?> onFrame) {
        this.onFrame = onFrame;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        try {
            Image.Plane[] imagePlanes = image.getPlanes();
            FramePlane[] planes = new FramePlane[imagePlanes.length];
            for (int i = 0; i < planes.length; i++) {
                Image.Plane plane = imagePlanes[i];
                planes[i] = new FramePlane(plane.getBuffer(), plane.getPixelStride(), plane.getRowStride());
            }
            analyze(new CameraFrame(image.getFormat(), planes, image.getWidth(), image.getHeight(), image.getCropRect()));
        } finally {
            image.close();
        }
    }

    /** Cuts the frame to the part of roi inside it (if any) and hands it on. */
    public void analyze(CameraFrame frame) {
        frame.rotation = rotation;
        Rect area = roi;
        if (area != null) {
            Rect crop = new Rect(area);
            if (crop.intersect(frame.cropRect)) {
                frame.cropRect = crop;
            }
        }
        onFrame.invoke(frame);
    }
}
