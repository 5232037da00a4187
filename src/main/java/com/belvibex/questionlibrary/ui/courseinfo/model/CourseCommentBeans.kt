package com.belvibex.questionlibrary.ui.courseinfo.model

import java.io.Serializable
import java.util.ArrayList

/**
 * 课程评论包括点赞bean
 */
data class CourseCommentBeans(
        var commentCount: Int,
        var scoreCustom: String,
        var commentList: ArrayList<CourseCommentBean>
):Serializable
