/*
 * Holds one page of question search results (rows and questionLib, with paging bounds and total)
 * plus course, chapter, level and subcourse ids and names.
 */
package com.belvibex.questionlibrary.model

import com.belvibex.questionlibrary.ui.copyDoExercise.TopicRsBean

/**
 * questionLib and the course fields are var so they can be reassigned after construction, while
 * rows and the paging fields stay fixed.
 */
data class SearchQuestionDataBean(
    val endRow: Int,
    val pageIndex: Int,
    val pageSize: Int,
    val rows: ArrayList<TopicRsBean.VBean>,
    var questionLib: ArrayList<TopicRsBean.VBean>,
    val startRow: Int,
    val total: Int,
    var courseName:String ,var chapterId:Int ,var chapterName:String,var levelId:Int,var levelName:String,var subcourseId:Int,var subcourseName:String,var courseId:Int

)
