/*
 * Holds one course video's data as a Serializable data class, so instances can be passed through
 * Java serialization.
 */
package com.belvibex.questionlibrary.model

import java.io.Serializable

/**
 * Only schedule, courseName, videoUrl, isFinal, watchTime and videoPlayState can change after
 * construction; the last three default to 0, 0 and false.
 */
data class CourseDataVideoBean(
    val chapterId: Int,
    val creditPrice: Int,
    val duration: String,
    val id: Int,
    val itemId: Int,
    val lastTime: Int,
    var schedule: Int,
    val state: Int,
    val subCourseId: Int,
    var courseName: String,
    val thumbUrl: String,
    val validDay: Int,
    val videoTitle: String,
    var videoUrl: String,
    var isFinal: Int = 0,
    var watchTime: Int = 0,
    var videoPlayState: Boolean = false
) : Serializable
