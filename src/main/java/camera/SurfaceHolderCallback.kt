/*
 * Ties opening the camera to the life of the preview surface and tracks, in previewActive, whether
 * that surface exists.
 */
package camera

import analyzer.ImageAnalyzer
import android.view.SurfaceHolder
import app.haptics.ScanFrameHandler
import com.kurzdigital.android.library.camera2.widget.AutoFitSurfaceView

/** Opens the camera once the preview surface exists, and marks whether it does. */
class SurfaceHolderCallback(
    private val analyzer: ImageAnalyzer,
    private val controller: Camera2Controller,
    private val view: AutoFitSurfaceView,
    private val handler: ScanFrameHandler
) : SurfaceHolder.Callback {

    override fun surfaceCreated(holder: SurfaceHolder) {
        controller.previewActive = true
        // Posting runs the open later on the view's message queue; kind 0 opens the camera, then
        // posts kind 1 to report the preview area.
        view.post(CameraOpenRunnable(controller, view, analyzer, handler, 0))
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        controller.previewActive = false
    }
}
