/*
 * The share button calls this only when getShareListener returns non-null.
 */
package com.belvibex.runtimelibrary.dk_video

/**
 * 全屏播放页的分享按钮回调。
 */
interface OnVideoShareLisenter {
    fun shareClick()
}
