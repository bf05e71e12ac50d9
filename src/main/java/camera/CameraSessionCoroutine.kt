package camera

import android.annotation.SuppressLint
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.media.ImageReader
import com.kurzdigital.android.library.camera2.widget.AutoFitSurfaceView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Opens the camera, starts the capture session on the layout's surface,
 * stores the session state and then runs [onSessionReady] on the main dispatcher.
 */
@SuppressLint("MissingPermission")
suspend fun Camera2Controller.openSession(
    cameraId: String,
    layout: AutoFitSurfaceView,
    characteristics: CameraCharacteristics,
    availableListener: ImageReader.OnImageAvailableListener,
    onSessionReady: (Camera2Controller) -> Unit) {

        // Suspends until DeviceCallback resumes the continuation; camera callbacks arrive on
        // cameraHandler.
        val device: CameraDevice = suspendCancellableCoroutine { continuation -> cameraManager.openCamera(cameraId,
                DeviceCallback(continuation, cameraId), cameraHandler)
        }

        val surface = layout.holder.surface
        // Stored first, so releaseResources closes the device even if session creation throws;
        // the state fields below then keep their earlier values.
        cameraDevice = device
        Camera2Controller.createCaptureSession(this, device, surface, characteristics, availableListener)
        previewSurface = layout.holder.surface
        val left = layout.left
        val top = layout.top
        val right = layout.right
        // View bounds are relative to the parent, so activeArea uses the parent's coordinates.
        activeArea = Rect(left, top, right, layout.bottom)
        // Runs only after all state is stored, and always on the main thread.
        withContext(Dispatchers.Main) { onSessionReady(this@openSession) }
        }
