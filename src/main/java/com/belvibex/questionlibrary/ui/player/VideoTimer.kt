/*
 * A single background Timer ticks every second, after a one-second delay, and adds to count unless
 * paused. Increments and resets lock the same VideoTimer instance, so they never interleave.
 */
package com.belvibex.questionlibrary.ui.player

import java.util.Timer
import java.util.TimerTask

/**
 * 视频观看计时：开始后每秒 count 加 1，暂停时不加；
 * reStartTimer 只把 count 归零，stopTimer 停止计时并归零。
 */
class VideoTimer {

    /**
     * 已观看的秒数
     */
    @Volatile
    var count = 0
        private set

    @Volatile
    private var isPause = false

    private var timer: Timer? = null

    fun startTimer() {
        // A second call while running does nothing. After stopTimer it can start again, and any
        // pause set earlier still applies because stopTimer doesn't clear isPause.
        if (timer != null) {
            return
        }
        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    if (!isPause) {
                        synchronized(this@VideoTimer) { count++ }
                    }
                }
            }, 1000, 1000)
        }
    }

    /**
     * true 暂停计时，false 继续计时
     */
    fun pauseTimer(isPause: Boolean) {
        this.isPause = isPause
    }

    fun reStartTimer() {
        synchronized(this) { count = 0 }
    }

    fun stopTimer() {
        timer?.cancel()
        timer = null
        synchronized(this) { count = 0 }
    }
}
