package com.belvibex.runtimelibrary.util

import android.content.Context

/**
 * 屏幕尺寸工具：取当前方向下的屏幕宽高(px)，判断是否平板。
 */
object DimensionUtils {

    /** 平板的最小屏幕宽度(dp) */
    private const val PAD_SMALLEST_WIDTH_DP = 600

    /**
     * Follows the current orientation: after a rotation the activity's resources already hold the
     * new metrics when onConfigurationChanged runs.
     */
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    /**
     * smallestScreenWidthDp does not change with orientation, so a phone in landscape is not a pad.
     */
    fun isPad(context: Context): Boolean {
        return context.resources.configuration.smallestScreenWidthDp >= PAD_SMALLEST_WIDTH_DP
    }
}
