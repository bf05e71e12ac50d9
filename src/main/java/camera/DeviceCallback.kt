package camera

import android.hardware.camera2.CameraDevice
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Resumes [continuation] with the opened camera, which is closed if the open was cancelled; a
 * disconnect or an error closes it.
 */
class DeviceCallback(
    private val continuation: CancellableContinuation<CameraDevice>,
    private val cameraId: String
) : CameraDevice.StateCallback() {

    override fun onOpened(device: CameraDevice) {
        continuation.resume(device) { device.close() }
    }

    override fun onDisconnected(device: CameraDevice) {
        device.close()
        if (continuation.isActive) {
            continuation.resumeWithException(RuntimeException("Camera $cameraId has been disconnected"))
        }
    }

    override fun onError(device: CameraDevice, error: Int) {
        device.close()
        if (continuation.isActive) {
            continuation.resumeWithException(RuntimeException("Camera $cameraId error: $error"))
        }
    }
}
