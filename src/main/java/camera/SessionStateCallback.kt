/*
 * Turns the camera2 session setup callbacks into a coroutine result: the code suspended on the
 * continuation gets the configured session back, or has the failure thrown where it waits.
 */
package camera

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** Resumes [continuation] with the configured session, or with the failure. */
class SessionStateCallback(
    private val continuation: Continuation<CameraCaptureSession>,
    private val device: CameraDevice
) : CameraCaptureSession.StateCallback() {

    override fun onConfigured(session: CameraCaptureSession) {
        continuation.resume(session)
    }

    override fun onConfigureFailed(session: CameraCaptureSession) {
        // The failed session is not passed on; the exception message names the camera by the
        // device's id.
        continuation.resumeWithException(RuntimeException("Camera ${device.id} session configuration failed"))
    }
}
