package com.belvibex.questionlibrary.ui.courseinfo.model

import java.io.Serializable

/**
 * 课程评论bean
 */
data class CourseCommentBean(
    val content: String,
    val createTime: String,
    val disabled: Int,
    val id: Int,
    var isClickUp: Boolean,
    var likeCount: Int,
    val nickName: String,
    val photoUrl: String,
    val pid: Int,
    val score: Int,
    val targetId: Int,
    val userId: Int
):Serializable
