/*
 * Once startCount is called, the view is disabled for 60 seconds and shows the seconds left,
 * refreshed every second. After that it gets back its earlier text and is enabled again.
 */
package com.belvibex.runtimelibrary.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 获取验证码按钮：startCount() 后 60 秒内显示剩余秒数且不可点击，结束后恢复原文字。
 */
class CountDownTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private var timer: CountDownTimer? = null

    fun startCount() {
        // Captured before the first tick overwrites the text, so onFinish can put it back.
        val idleText = text
        isEnabled = false
        timer?.cancel()
        timer = object : CountDownTimer(60_000, 1_000) {
            override fun onTick(millisUntilFinished: Long) {
                // Adding 999 rounds up: with 59,400 ms left, (59400 + 999) / 1000 shows 60.
                text = "${(millisUntilFinished + 999) / 1000}秒后重发"
            }

            override fun onFinish() {
                text = idleText
                isEnabled = true
            }
        }.start()
    }

    override fun onDetachedFromWindow() {
        timer?.cancel()
        // cancel does not call onFinish, so it is called by hand to bring back the text and
        // enabled state when the view leaves the window.
        timer?.onFinish()
        timer = null
        super.onDetachedFromWindow()
    }
}
