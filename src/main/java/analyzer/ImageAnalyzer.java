package analyzer;

import android.media.ImageReader;

/** Takes the camera's preview images; FrameAnalyzer is the one the scanner uses. */
public interface ImageAnalyzer extends ImageReader.OnImageAvailableListener {
}
