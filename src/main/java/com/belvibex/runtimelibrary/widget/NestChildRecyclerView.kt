/*
 * Routes each drag between the list and its scrolling parent through
 * requestDisallowInterceptTouchEvent, recomputed from the finger's last vertical step.
 */
package com.belvibex.runtimelibrary.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * 放在可滚动父布局里的列表：自己还能朝手指方向滚动时先滚自己，滚到头再交给父布局。
 */
class NestChildRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var lastY = 0f

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastY = ev.y
                // Claims the gesture at once, so the parent cannot take the first moves before any
                // direction is known.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = lastY - ev.y
                lastY = ev.y
                // Example: lastY 500 and y 460 give dy 40, so the check is canScrollVertically(1).
                // At the list's end that is false, and the parent may then intercept.
                parent?.requestDisallowInterceptTouchEvent(canScrollVertically(if (dy > 0) 1 else -1))
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
