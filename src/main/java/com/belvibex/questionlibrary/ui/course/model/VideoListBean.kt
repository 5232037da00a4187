package com.belvibex.questionlibrary.ui.course.model

import java.io.Serializable

/**
 * Java serialization needs every field type to be Serializable, so any added field must be too, or
 * writing the object fails.
 */
data class VideoListBean (
    var creditPrice : Int,//购买所需积分数
    var duration : String,//视频时长
    var endTime : String,//视频结束时间
    var id : Int,
    var state : Int,// 		状态 0未开播，1正在直播 2停止直播
    var itemId : Int,//子科目id
    var schedule: Int, //学习进度百分比
    var subCourseId: Int,
    var subjectName : String,//子科目名称
    var thumbUrl : String,//视频截图
    var videoTitle : String,//视频标题
    var videoUrl : String//视频链接
):Serializable
