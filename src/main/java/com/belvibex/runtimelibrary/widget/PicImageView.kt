/*
 * Pinches reach a ScaleGestureDetector through onTouchEvent, which always returns true so later
 * moves keep arriving. Its listener keeps a running scale and applies each change to a private
 * matrix around the pinch focus.
 */
package com.belvibex.runtimelibrary.widget

import android.content.Context
import android.graphics.Matrix
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * 大图预览用的图片：双指缩放(1 到 4 倍)，松手后保持缩放。
 */
class PicImageView(context: Context) : AppCompatImageView(context) {

    private val imageMatrix0 = Matrix()
    private var scale = 1f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val newScale = (scale * detector.scaleFactor).coerceIn(1f, 4f)
            // On the first zoom past 1, copies the matrix the current scale type produced, so
            // zooming starts from what is shown, and then switches to MATRIX.
            if (scale == 1f && newScale > 1f) {
                imageMatrix0.set(imageMatrix)
                scaleType = ScaleType.MATRIX
            }
            // postScale takes a ratio. At scale 2 with factor 3, the product 6 clamps to 4, so the
            // step is 4 / 2 = 2.
            imageMatrix0.postScale(newScale / scale, newScale / scale, detector.focusX, detector.focusY)
            scale = newScale
            imageMatrix = imageMatrix0
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        return true
    }
}
