package util

import android.hardware.camera2.CameraCharacteristics
import android.util.Size
import camera.SmartSize

object CameraSizes {
    fun toSmartSize(size: Size) = SmartSize(size.width, size.height)

    /**
     * The largest output size of the camera for [targetClass] (or for [format] when given) that
     * fits inside [maxSize] either way round; the smallest one when none fits.
     */
    fun getOutputSize(
        characteristics: CameraCharacteristics, maxSize: SmartSize, targetClass: Class<*>, format: Int?
    ): Size {
        val map = requireNotNull(characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)) {
            "The camera has no stream configuration map"
        }
        val sizes = (if (format == null) map.getOutputSizes(targetClass) else map.getOutputSizes(format))
            .sortedByDescending { it.width.toLong() * it.height }
        return sizes.firstOrNull {
            val size = toSmartSize(it)
            size.longSide <= maxSize.longSide && size.shortSide <= maxSize.shortSide
        } ?: sizes.last()
    }
}
