/*
 * Lets the activity's layout draw under a status bar tinted with color, then pushes topView down
 * by the status bar height. A tag on the view makes that padding happen only once.
 */
package com.belvibex.runtimelibrary.util

import android.app.Activity
import android.view.View
import android.view.WindowManager

/**
 * 沉浸式状态栏：内容画到状态栏下面，状态栏用 color 着色，
 * topView（页面顶部的标题栏）向下让出状态栏的高度，只让一次。
 */
object StatusBarColorUtil {

    @JvmStatic
    fun setTranslucentForImageView(activity: Activity?, color: Int, topView: View?) {
        val window = activity?.window ?: return
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // The tag stored under the view's own id marks it as already padded, so repeated calls do
        // not stack the height again.
        if (topView == null || topView.getTag(topView.id) == true) {
            return
        }
        val resId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        // If the platform dimension is not found, the height is 0, the padding stays unchanged,
        // and the view is still marked as done.
        val height = if (resId > 0) activity.resources.getDimensionPixelSize(resId) else 0
        topView.setPadding(topView.paddingLeft, topView.paddingTop + height, topView.paddingRight, topView.paddingBottom)
        topView.setTag(topView.id, true)
    }
}
