/*
 * Serializable child course entry with id, name, pid, and total and watched video time as floats.
 */
package com.belvibex.questionlibrary.ui.course.model

import java.io.Serializable

data class MyCourseCourseChildren(
    val id: Int,
    val name: String,
    val pid: Int,
    val totalVideoTime: Float,
    val watchedTime: Float
) : Serializable
