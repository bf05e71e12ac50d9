// Stand-in for the maker's camera widget: a SurfaceView that fits its measured size to
// aspectRatio (width / height).
package com.kurzdigital.android.library.camera2.widget

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView

class AutoFitSurfaceView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : SurfaceView(context, attrs, defStyle) {

    /** 0 until the camera sets it: the view then takes all the space it is given. */
    var aspectRatio = 0f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        when {
            aspectRatio <= 0f || width == 0 || height == 0 -> setMeasuredDimension(width, height)
            width < height * aspectRatio -> setMeasuredDimension(width, (width / aspectRatio).toInt())
            else -> setMeasuredDimension((height * aspectRatio).toInt(), height)
        }
    }
}
