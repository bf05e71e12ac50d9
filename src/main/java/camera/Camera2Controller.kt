/*
 * Opens the first back-facing camera through the camera2 API, sizes a preview surface and a YUV
 * ImageReader to fit it, and keeps a repeating preview request running with on-demand still
 * captures. openCamera reads the camera's characteristics on the calling thread and sets
 * fixedFocus, legacyHardwareLevel, jpegOrientation and both sizes. It then launches a coroutine
 * that opens the device and calls createCaptureSession. That call stores the reader, session and
 * request builder back on the controller. startPreview and takePicture read that shared state and
 * return silently until it exists, releaseResources clears it, and every camera callback runs on
 * cameraHandler's thread.
 */
package camera

import app.haptics.ScanBaseActivity
import com.kurzdigital.android.library.camera2.widget.AutoFitSurfaceView
import util.CameraSizes
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.DisplayMetrics
import android.util.Size
import android.view.Display
import android.view.Surface
import android.view.SurfaceHolder
import android.view.WindowManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.suspendCoroutine
import kotlin.math.min

/**
 * Controller using the camera2 API.
 */
class Camera2Controller(
    context: ScanBaseActivity
) {
    /**
     * Degrees computed in openCamera; used as JPEG_ORIENTATION in takePicture and to decide
     * whether the preview aspect ratio is inverted.
     */
    @JvmField var jpegOrientation: Int = 0
    /**
     * Applied to preview and still requests only when both width and height are positive; it
     * starts empty and releaseResources empties it again.
     */
    private val cropRegion: Rect
    private var characteristics: CameraCharacteristics? = null
    /**
     * Set on each openCamera: true when the camera reports no minimum focus distance or reports 0.
     */
    var fixedFocus: Boolean = false
        private set
    var legacyHardwareLevel: Boolean = false
        private set

    /**
     * Parent of scope; as a SupervisorJob, a failed open does not cancel the scope, and cancelling
     * only its children keeps it usable for later opens.
     */
    @JvmField val job = SupervisorJob()

    private val scope =
        CoroutineScope(Dispatchers.IO + job)

    val cameraManager by lazy { SystemServiceLookup(context, 0).invoke() as CameraManager }
    private val windowManager by lazy { SystemServiceLookup(context, 1).invoke() as WindowManager }

    /**
     * Started at construction; device, session, capture and reader callbacks are all delivered on
     * its looper through cameraHandler.
     */
    @JvmField val cameraThread = HandlerThread("CameraThread").apply { start() }
    val cameraHandler = Handler(cameraThread.looper)

    var cameraDevice: CameraDevice? = null
    private var captureSession: CameraCaptureSession? = null
    private var imageReader: ImageReader? = null

    private var requestBuilder: CaptureRequest.Builder? = null
    var previewSurface: Surface? = null
    @JvmField var previewActive = false
    @JvmField var activeArea: Rect? = null
    private var pendingOpen: Boolean = false

    init {
        cropRegion = Rect()

        CaptureCallback(this, 1)
    }

    private val requestTemplate = CameraDevice.TEMPLATE_PREVIEW // =1
    /**
     * Zero until the first open; while either side is below 1, openCamera sizes from the view, and
     * afterwards the last chosen size is the target.
     */
    private var previewSize = Size(0, 0)
    /**
     * Zero until the first open, when it is derived from previewSize; later opens start from the
     * previous capture size.
     */
    @JvmField var captureSize = Size(0, 0)
    private val imageFormat = ImageFormat.YUV_420_888 // =35
    private val lensFacing = CameraCharacteristics.LENS_FACING_BACK // =1
    /**
     * Buffer count of the ImageReader created in createCaptureSession.
     */
    private val maxImages = 2
    private val defaultCameraPicker: (CameraManager) -> String? = ::pickDefaultCamera

    // Returns the first camera that faces [lensFacing].
    private fun pickDefaultCamera(cameraManager: CameraManager): String? =
        cameraManager.cameraIdList.firstOrNull { id ->
            cameraManager.getCameraCharacteristics(id)
                .get(CameraCharacteristics.LENS_FACING) == lensFacing
        }

    /**
     * Returns once sizing is done. callback gets null when there is no display, no back camera, or
     * the open fails. Otherwise it gets the device after the session and repeating request are
     * running. The require below can throw on the caller's thread.
     */
    fun openCamera(
        view: AutoFitSurfaceView,
        listener: ImageReader.OnImageAvailableListener?,
        callback: ((CameraDevice?) -> Unit)?
    ) {
        val sdkInt = Build.VERSION.SDK_INT
        // API 30 and later take the display from the view's context; older levels use the window
        // manager's default display.
        val display: Display? = if (sdkInt >= 30) {
            view.context.display
        } else {
            windowManager.defaultDisplay
        }
        if (display == null) {
            callback?.invoke(null)
            return
        }

        val cameraId = defaultCameraPicker(cameraManager)
        if (cameraId == null) {
            callback?.invoke(null)
            return
        }

        val cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId)
        val minFocusDistance =
            cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE)
        // A null or 0f minimum focus distance means the lens cannot focus, so fixedFocus becomes
        // true.
        fixedFocus = minFocusDistance == null || minFocusDistance == 0f
        val hardwareLevel =
            cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
        legacyHardwareLevel =
            hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
        characteristics = cameraCharacteristics

        // Sensor orientation relative to the current display rotation.
        val rotation = display.rotation
        val sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)
        var relativeOrientation = 0
        if (sensorOrientation != null) {
            val rotationDegrees = when (rotation) {
                Surface.ROTATION_0 -> 0
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 180
                else -> 270
            }
            // Example: sensor 90 with ROTATION_90 gives (90 + 270) % 360 = 0; with ROTATION_0 it
            // gives 90. With no sensor orientation reported, it stays 0.
            relativeOrientation = (sensorOrientation + (360 - rotationDegrees)) % 360
        }
        jpegOrientation = relativeOrientation

        // Below API 30, window size comes from DisplayMetrics; newer levels use the current window
        // bounds.
        val screenSize = if (sdkInt < 30) {
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            Size(metrics.widthPixels, metrics.heightPixels)
        } else {
            val bounds = windowManager.currentWindowMetrics.bounds
            Size(bounds.width(), bounds.height())
        }

        val currentPreviewSize = previewSize
        val target = if (min(currentPreviewSize.width, currentPreviewSize.height) < 1) {
            SmartSize(view.width, view.height)
        } else {
            CameraSizes.toSmartSize(previewSize)
        }
        // The short side of the preview is limited to the screen and to 1080 pixels.
        val maxShortSide = min(1080, min(screenSize.width, screenSize.height))
        val longSide = target.longSide
        val shortSide = target.shortSide
        val newPreviewSize = CameraSizes.getOutputSize(
            cameraCharacteristics,
            if (shortSide > maxShortSide) {
                // Scales the long side by the same ratio to keep the aspect ratio; for example,
                // 1920x1440 with a limit of 1080 gives 1920*1080/1440 = 1440, so 1440x1080.
                // Integer division truncates.
                SmartSize(longSide * maxShortSide / shortSide, maxShortSide)
            } else {
                SmartSize(longSide, shortSide)
            },
            SurfaceHolder::class.java,
            null
        )
        previewSize = newPreviewSize

        val orientation = jpegOrientation
        val width = newPreviewSize.width
        val height = newPreviewSize.height
        // Fails before the camera is opened, so no device is left open when the size is unusable.
        require(width > 0 && height > 0) { "Size cannot be 0 or negative" }
        // Example: 1920x1080 at orientation 90 gives 1080/1920 = 0.5625, matching a portrait view.
        view.aspectRatio = if (orientation != 90 && orientation != 270) {
            width.toFloat() / height.toFloat()
        } else {
            height.toFloat() / width.toFloat()
        }
        // The surface buffer size is fixed only above API 23; the view is re-laid out in either
        // case.
        if (sdkInt > 23) {
            view.holder.setFixedSize(width, height)
        }
        view.requestLayout()

        val currentCaptureSize = captureSize
        // Picks an ImageReader output size in YUV_420_888 near the previous capture size, or near
        // the new preview size on first open.
        captureSize = CameraSizes.getOutputSize(
            cameraCharacteristics,
            CameraSizes.toSmartSize(
                if (min(currentCaptureSize.width, currentCaptureSize.height) < 1) previewSize else captureSize
            ),
            ImageReader::class.java,
            imageFormat
        )

        // Runs on Dispatchers.IO, so callback is invoked there and not on the main thread. If the
        // camera errors or disconnects while opening, the exception ends this coroutine and
        // callback gets null; later opens still run in the scope.
        scope.launch(CoroutineExceptionHandler { _, _ -> callback?.invoke(null) }) {
            // Suspends until DeviceCallback resumes the continuation. Being cancellable, the
            // cancelChildren call in releaseResources can end this wait.
            val device = suspendCancellableCoroutine<CameraDevice> { continuation ->
                cameraManager.openCamera(cameraId, DeviceCallback(continuation, cameraId), cameraHandler)
            }
            // Stored before the session is built, so releaseResources can close the device even if
            // session creation fails.
            cameraDevice = device

            val surface = view.holder.surface
            previewSurface = surface
            createCaptureSession(
                this@Camera2Controller,
                device,
                surface,
                cameraCharacteristics,
                listener
            )

            // Runs on an IO thread after the repeating preview request has been submitted.
            callback?.invoke(device)
        }
    }

    /**
     * Does nothing until createCaptureSession has stored the builder. It resubmits the repeating
     * request with the current crop region.
     */
    fun startPreview() {
        val applyCropRegion: (CaptureRequest.Builder) -> Unit = { builder ->
            if (cropRegion.width() > 0 && cropRegion.height() > 0) {
                builder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion)
            }
        }
        val builder = requestBuilder ?: return
        applyCropRegion(builder)
        captureSession?.setRepeatingRequest(builder.build(), null, cameraHandler)
    }

    /**
     * Returns silently unless a session, preview surface and reader all exist. Setting
     * ImageAvailableHandler replaces any listener given to openCamera, so that listener gets no
     * further images.
     */
    fun takePicture() {
        val session = captureSession ?: return
        val surface = previewSurface ?: return
        val reader = imageReader ?: return

        reader.setOnImageAvailableListener(ImageAvailableHandler(this), cameraHandler)

        // A one-shot request on the same session targets both the reader and the preview; the
        // repeating preview request resumes after it.
        val captureRequestBuilder = session.device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
        captureRequestBuilder.addTarget(reader.surface)
        captureRequestBuilder.addTarget(surface)
        captureRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION, jpegOrientation)

        val cropRegion = cropRegion
        if (cropRegion.width() > 0 && cropRegion.height() > 0) {
            captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion)
        }

        session.capture(
            captureRequestBuilder.build(),
            CaptureCallback(this, 0),
            cameraHandler
        )
    }

    /**
     * Cancels a pending open, then closes in reverse order of creation: session, then device,
     * then reader. Resetting the crop region restores the full field on the next open.
     */
    fun releaseResources() {
        job.cancelChildren()
        captureSession?.close()
        captureSession = null
        cameraDevice?.close()
        cameraDevice = null
        imageReader?.close()
        imageReader = null
        // With these cleared, startPreview and takePicture return early until the next openCamera
        // completes.
        characteristics = null
        requestBuilder = null
        previewSurface = null
        cropRegion.set(0, 0, 0, 0)
    }

    companion object {
        /**
         * Must run after openCamera has set captureSize, because the reader is created at that
         * size. The session is built with both the preview surface and the reader surface. The
         * repeating request targets the reader only when a listener is given, so otherwise the
         * reader receives frames only from takePicture.
         */
        suspend fun createCaptureSession(
            controller: Camera2Controller,
            device: CameraDevice,
            surface: Surface,
            characteristics: CameraCharacteristics,
            onImageAvailableListener: ImageReader.OnImageAvailableListener?
        ) {
            if (controller.imageFormat == ImageFormat.JPEG &&
                controller.maxImages == 1 &&
                onImageAvailableListener != null
            ) {
                throw IllegalArgumentException(
                    "onImageAvailableListener must be null for taking pictures."
                )
            }

            val imageReader = ImageReader.newInstance(
                controller.captureSize.width,
                controller.captureSize.height,
                controller.imageFormat,
                controller.maxImages
            )
            // Stored before the session exists, so releaseResources can close the reader if
            // session creation fails.
            controller.imageReader = imageReader
            val handler = controller.cameraHandler
            if (onImageAvailableListener != null) {
                imageReader.setOnImageAvailableListener(onImageAvailableListener, handler)
            }

            val outputs = arrayOf(surface, imageReader.surface)
            // Not cancellable: suspends until SessionStateCallback resumes the continuation, even
            // if the scope's children are cancelled meanwhile.
            controller.captureSession = suspendCoroutine<CameraCaptureSession> { continuation ->
                @Suppress("DEPRECATION")
                device.createCaptureSession(
                    outputs.asList(),
                    SessionStateCallback(continuation, device),
                    handler
                )
            }

            // Kept on the controller so startPreview can rebuild the same request with a crop
            // region applied.
            val builder = device.createCaptureRequest(controller.requestTemplate)
            builder.addTarget(outputs[0])
            if (onImageAvailableListener != null) {
                builder.addTarget(outputs[1])
            }
            controller.requestBuilder = builder
            controller.captureSession?.setRepeatingRequest(
                builder.build(),
                null,
                controller.cameraHandler
            )
        }
    }
}
