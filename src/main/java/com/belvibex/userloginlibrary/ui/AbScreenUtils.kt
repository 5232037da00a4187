/*
 * Assigns the flags rather than adding them, so any system UI flags set earlier on the decor view
 * are cleared.
 */
package com.belvibex.userloginlibrary.ui

import android.app.Activity
import android.view.View

/**
 * 隐藏底部虚拟导航栏（沉浸式，滑动边缘时临时出现）。
 */
object AbScreenUtils {

    fun hideBottomUIMenu(activity: Activity) {
        activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }
}
