/*
 * Sends debug messages to Logcat, all under one fixed tag.
 */
package com.belvibex.runtimelibrary.util

import android.util.Log

/**
 * 调试日志：所有模块经此输出到 Logcat，统一一个 tag。
 */
object MyLog {

    private const val TAG = "eduol"

    fun Logd(msg: String) {
        Log.d(TAG, msg)
    }
}
