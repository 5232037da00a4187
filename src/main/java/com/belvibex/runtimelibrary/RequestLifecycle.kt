/*
 * Callbacks a screen implements to show loading start, success and failure.
 */
package com.belvibex.runtimelibrary

/**
 * 通用加载生命周期
 */
interface RequestLifecycle {
    fun startLoading()
    fun loadFinished()
    fun loadFailed(msg: String?)
}
