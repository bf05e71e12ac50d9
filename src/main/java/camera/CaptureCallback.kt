package camera

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult

/** Kind 0 follows a still capture and sets the preview request again; other kinds do nothing. */
class CaptureCallback(private val controller: Camera2Controller, private val kind: Int) :
    CameraCaptureSession.CaptureCallback() {

    override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
        if (kind == 0) {
            controller.startPreview()
        }
    }
}
