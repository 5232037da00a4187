/*
 * Pairs one question item with the ids and names of its course, chapter, level and subcourse.
 */
package com.belvibex.questionlibrary.model

import com.belvibex.questionlibrary.ui.copyDoExercise.TopicRsBean

/**
 * No field has a default, so each must be passed.
 */
data class SearchQustionBean(
    val chapterId: Int,
    val chapterName: String,
    val courseId: Int,
    val courseName: String,
    val levelId: Int,
    val levelName: String,
    val questionLib: TopicRsBean.VBean,
    val subcourseId: Int,
    val subcourseName: String
)
