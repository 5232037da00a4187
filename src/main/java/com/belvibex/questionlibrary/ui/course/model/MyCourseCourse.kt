package com.belvibex.questionlibrary.ui.course.model

import java.io.Serializable

/**
 * 课程
 */
data class MyCourseCourse(
    val childrens: List<MyCourseCourseChildren>,
    val materiaProper: String,
    val materiaProperName: String
) : Serializable
