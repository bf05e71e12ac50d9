// Stand-in for the maker's ZxingCpp barcode decoder: it hands the decoding on to
// com.google.zxing:core.
package com.kurzdigital.android.zxingcpp

import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import java.nio.ByteBuffer

object ZxingCpp {
    /** The 2-D formats; each name is also a zxing BarcodeFormat. */
    enum class Format { AZTEC, DATA_MATRIX, PDF_417, QR_CODE }

    class Result(val text: String)

    /**
     * Reads one code of [formats] inside [cropRect] of a luminance plane; null when there is none.
     * [rotation] and [tryRotate] are not applied: the 2-D formats are read at any angle.
     */
    @Suppress("UNUSED_PARAMETER")
    fun readYBuffer(
        yBuffer: ByteBuffer, rowStride: Int, cropRect: Rect, rotation: Int, formats: Set<Format>,
        tryHarder: Boolean, tryRotate: Boolean, tryInvert: Boolean
    ): Result? {
        val size = yBuffer.remaining()
        val rows = (size + rowStride - 1) / rowStride
        val luminance = ByteArray(rows * rowStride)
        yBuffer.duplicate().get(luminance, 0, size)
        val source = PlanarYUVLuminanceSource(
            luminance, rowStride, rows, cropRect.left, cropRect.top, cropRect.width(), cropRect.height(), false
        )
        val hints = mutableMapOf<DecodeHintType, Any>(
            DecodeHintType.POSSIBLE_FORMATS to formats.map { BarcodeFormat.valueOf(it.name) }
        )
        if (tryHarder) hints[DecodeHintType.TRY_HARDER] = true
        if (tryInvert) hints[DecodeHintType.ALSO_INVERTED] = true
        return try {
            Result(MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)), hints).text)
        } catch (e: NotFoundException) {
            null
        }
    }
}
