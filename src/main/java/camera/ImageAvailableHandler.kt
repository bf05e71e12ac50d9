package camera

import android.media.ImageReader

/** Listener of the image reader after takePicture: no one takes the still, so it is released. */
class ImageAvailableHandler(@Suppress("UNUSED_PARAMETER") controller: Camera2Controller) : ImageReader.OnImageAvailableListener {

    override fun onImageAvailable(reader: ImageReader) {
        reader.acquireLatestImage()?.close()
    }
}
