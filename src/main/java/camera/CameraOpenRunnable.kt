package camera

import analyzer.ImageAnalyzer
import android.graphics.Rect
import app.haptics.ScanFrameHandler
import com.kurzdigital.android.library.camera2.widget.AutoFitSurfaceView

/**
 * Kind 0 opens the camera on [view] with [analyzer] taking the frames, and once it is open posts
 * kind 1, which stores the preview's area and hands it to [handler].
 */
class CameraOpenRunnable(
    private val controller: Camera2Controller,
    private val view: AutoFitSurfaceView,
    private val analyzer: ImageAnalyzer,
    private val handler: ScanFrameHandler,
    private val kind: Int
) : Runnable {

    override fun run() {
        if (kind == 0) {
            controller.openCamera(view, analyzer) { device ->
                if (device != null) {
                    view.post(CameraOpenRunnable(controller, view, analyzer, handler, 1))
                }
            }
        } else {
            val area = Rect(view.left, view.top, view.right, view.bottom)
            controller.activeArea = area
            handler.invoke(area)
        }
    }
}
