package com.belvibex.questionlibrary.ui.courseinfo.model

/**
 * 课程评论
 */
data class CourseComment(
    val content: String,
    val createTime: String,
    val disabled: Int,
    val id: Int,
    val itemsId: Int,
    var likeCount: Int,
    var likeState: Int,
    val nickName: String,
    val photoUrl: String,
    val pid: Int,
    val score: Int,
    val userId: Int
)
