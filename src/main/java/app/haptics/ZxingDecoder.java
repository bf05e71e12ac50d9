/*
 * Decodes a barcode from a camera frame, using only its first plane as the luminance buffer. It
 * passes that plane's buffer and row stride, a crop rectangle, the frame's rotation and the
 * requested formats to ZxingCpp.readYBuffer.
 */
package app.haptics;

import android.graphics.Rect;

import com.kurzdigital.android.zxingcpp.ZxingCpp;
import imaging.CameraFrame;
import imaging.FramePlane;

import java.util.Set;

public final class ZxingDecoder {
	public static ZxingCpp.Result readImage(ZxingCpp this_readImage, CameraFrame image, Set set) {
		// Fall back to the full image when the crop rectangle is empty.
		Rect rect = image.cropRect;
		if (rect.width() <= 0 || rect.height() <= 0) {
			// For example, a crop rectangle 0 pixels wide on a 640×480 frame becomes Rect(0, 0,
			// 640, 480).
			rect = new Rect(0, 0, image.width, image.height);
		}
		FramePlane plane = image.planes[0];
		return this_readImage.readYBuffer(plane.buffer, plane.rowStride, rect, image.rotation, set, true, true, false);
	}
}
