/*
 * Describes one tile's media source, its tag, and whether it expects a picture or video.
 */
package com.belvibex.runtimelibrary.ui.selectPictureOrVideo.model

data class PictureOrVideoInfoDataBean(
    var path: String,
    var name: String,
    var type:Int = -1,
    var tag:String = "dabaicai",//标记是否是占位用的"哒白菜"
    var isPicture:Boolean = true,//是要选择图片还是选择视频，默认是图片
    var defaultLocalPath:Int = -1
)
