/*
 * Carries one course video's metadata and playback fields as a data class with generated equals,
 * hashCode, copy and toString.
 */
package com.belvibex.questionlibrary.ui.courseinfo.model

import java.io.Serializable

/**
 * Serializable allows Java object serialization, and every property type here is itself
 * serializable.
 */
data class CourseVideoDataBean(
    var chapterId: Int,
    var courseDuration: String,
    var courseId: Int,
    var creditPrice: Int,
    var duration: String,
    var endTime: String,
    var id: Int,
    var introduction: String,
    var itemId: Int,
    var recordTime: String,
    var state: Int,
    val subCourseId: Int,
    var thumbUrl: String,
    var validDay: Int,
    var videoTitle: String,
    var videoUrl: String,
    var watchTime: String
) : Serializable
