/*
 * Dims everything but a clear window; setROI takes a view's bounds in its parent's coordinates, so
 * that view and this overlay must share one coordinate space for the window to line up.
 */
package com.ralbevan.android.emrtdconnectorapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/** Shades the camera preview outside the region of interest, the bounds of a view beside it. */
public final class OverlayWithROIView extends View {
    private final Paint shade = new Paint();
    private final Rect roi = new Rect();

    public OverlayWithROIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ARGB black with alpha 0x99, about 60% opaque.
        shade.setColor(0x99000000);
    }

    public void setROI(View view) {
        roi.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until setROI gives a non-empty area, nothing is drawn.
        if (roi.isEmpty()) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // Four bands without overlap: in a 1000x2000 view with roi (100,500,900,1100), full-width
        // strips cover y 0–500 and 1100–2000, and side strips cover x 0–100 and 900–1000 between y
        // 500 and 1100.
        canvas.drawRect(0, 0, width, roi.top, shade);
        canvas.drawRect(0, roi.bottom, width, height, shade);
        canvas.drawRect(0, roi.top, roi.left, roi.bottom, shade);
        canvas.drawRect(roi.right, roi.top, width, roi.bottom, shade);
    }
}
