/*
 * Plain mutable holder; all four values stay 0 until set.
 */
package com.belvibex.runtimelibrary.model

/**
 * 一条观看记录（秒）：视频 id、本次观看时长、播放到的位置、距上次上传的间隔。
 */
class VideoUpTimeBean {
    var videoid: Int = 0
    var watchTime: Int = 0
    var lastTime: Int = 0
    var intervalTime: Int = 0
}
