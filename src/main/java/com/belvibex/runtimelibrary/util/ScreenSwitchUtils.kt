package com.belvibex.runtimelibrary.util

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.provider.Settings
import android.view.OrientationEventListener

import java.util.WeakHashMap

/**
 * 横竖屏切换：start 后随重力感应自动横竖屏，toggleScreen 手动切换，记录是否竖屏、是否全屏。
 */
class ScreenSwitchUtils private constructor(context: Context) {

    private val appContext: Context = context.applicationContext

    /** Held only between start and stop. */
    private var activity: Activity? = null

    private var orientationListener: OrientationEventListener? = null

    private var switchAuto = true

    /**
     * Set by a hand switch so the sensor does not turn the screen straight back; cleared once the
     * device is actually held the way the screen was switched.
     */
    private var lockedByHand = false

    /** 是否竖屏 */
    var isPortrait = true
        private set

    /** 是否全屏；横屏时为 true，感应横屏下可由调用方单独切换 */
    var isFullScreen = false
        private set

    /** 当前横屏是否由重力感应转出(手动切换的横屏为 false) */
    var isSensorSwitchLandScreen = false
        private set

    /** 感应横屏但不是全屏 */
    val isSensorNotFullLandScreen: Boolean
        get() = isSensorSwitchLandScreen && !isFullScreen

    /** Only records the state; the orientation is applied by start or toggleScreen. */
    fun setIsPortrait(isPortrait: Boolean) {
        this.isPortrait = isPortrait
    }

    fun setIsFullScreen(isFullScreen: Boolean) {
        this.isFullScreen = isFullScreen
    }

    /**
     * Turns sensor-driven switching on or off. Switching off also stops listening; switching on
     * resumes listening only if started.
     */
    fun isOpenSwitchAuto(open: Boolean) {
        switchAuto = open
        if (!open) {
            orientationListener?.disable()
        } else if (activity != null) {
            enableListener()
        }
    }

    /**
     * Starts listening for activity (call from onStart). The recorded orientation is requested
     * (either landscape is kept) so the system does not rotate the screen behind this class.
     */
    fun start(activity: Activity) {
        this.activity = activity
        val requested = activity.requestedOrientation
        if (isPortrait && requested != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else if (!isPortrait && requested != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE &&
            requested != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        ) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        if (switchAuto) enableListener()
    }

    /** Stops listening and drops the activity (call from onStop); the state is kept. */
    fun stop() {
        orientationListener?.disable()
        activity = null
    }

    /** 手动切换：竖屏转横屏，横屏转竖屏 */
    fun toggleScreen() {
        toggleScreen(isPortrait)
    }

    /**
     * 手动切到横屏(true，全屏)或竖屏(false，非全屏)。Does nothing to the window outside
     * start/stop, but the state is still recorded.
     */
    fun toggleScreen(landscape: Boolean) {
        isPortrait = !landscape
        isFullScreen = landscape
        isSensorSwitchLandScreen = false
        lockedByHand = true
        activity?.requestedOrientation = if (landscape)
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        else
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    private fun enableListener() {
        val listener = orientationListener ?: object : OrientationEventListener(appContext) {
            override fun onOrientationChanged(orientation: Int) {
                onSensorOrientation(orientation)
            }
        }.also { orientationListener = it }
        if (listener.canDetectOrientation()) listener.enable()
    }

    /**
     * orientation is 0 when upright, 90 with the left side up, 270 with the right side up. Angles
     * between the ranges are ignored so the screen does not flicker near 45 degrees.
     */
    private fun onSensorOrientation(orientation: Int) {
        val activity = activity ?: return
        if (!switchAuto || orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return
        val target = when (orientation) {
            in 0..30, in 330..359 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            in 240..300 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            in 60..120 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            else -> return
        }
        val targetPortrait = target == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        if (lockedByHand) {
            if (targetPortrait == isPortrait) lockedByHand = false
            return
        }
        if (!isSystemRotationOn()) return
        if (targetPortrait) {
            if (isPortrait) return
            isPortrait = true
            isFullScreen = false
            isSensorSwitchLandScreen = false
        } else if (isPortrait) {
            isPortrait = false
            isFullScreen = true
            isSensorSwitchLandScreen = true
        }
        // Between the two landscapes only the requested orientation changes; the state stays.
        if (activity.requestedOrientation != target) activity.requestedOrientation = target
    }

    /** Respects the system auto-rotate switch in quick settings. */
    private fun isSystemRotationOn(): Boolean {
        return Settings.System.getInt(
            appContext.contentResolver,
            Settings.System.ACCELEROMETER_ROTATION,
            1
        ) == 1
    }

    companion object {

        /**
         * One instance per activity, so a new screen starts portrait, not full screen and with
         * auto switching on, whatever the last screen left behind. Keys are weak; an instance holds
         * its activity only between start and stop.
         */
        private val instances = WeakHashMap<Context, ScreenSwitchUtils>()

        @Synchronized
        fun getInstance(activity: Context): ScreenSwitchUtils {
            return instances.getOrPut(activity) { ScreenSwitchUtils(activity) }
        }
    }
}
