/*
 * Read-only serializable record for one course-list entry; all nineteen fields are required at
 * construction.
 */
package com.belvibex.questionlibrary.ui.course.model

import java.io.Serializable

/**
 * Java serialization of an instance succeeds only if the teachers list and each Teacher in it are
 * serializable.
 */
data class SelectCourseCourse(
    val avg: String,
    val commentCount: Int,
    val config: String,
    val courseId: Int,
    val creditPrice: Int,
    val description: String,
    val exchangeState: Boolean,
    val itemsId: Int,
    val itemsName: String,
    val keshi: Int,
    val number: Int,
    val orderIndex: Int,
    val picUrl: String,
    val provinceId: Int,
    val state: Int,
    val teachers: List<Teacher>,
    val totalVideoTime: Int,
    val validDay: Int,
    val videoLength: Int
) : Serializable
