package com.belvibex.questionlibrary.ui.courseinfo.model

import java.util.ArrayList

/**
 * 课程评论bean列表
 */
data class CourseCommentDataBean(
    val avgScore: Double,
    val commentList: ArrayList<CourseComment>,
    val commentState: Boolean,
    val commentTotal: Int,
    val scoreNumber: ScoreNumber,
    val total: Int
)
