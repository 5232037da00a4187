/*
 * Wraps the course list; unlike its elements, this wrapper is not Serializable.
 */
package com.belvibex.questionlibrary.ui.course.model

data class SelectCourseDataBean(
    val courseList: ArrayList<SelectCourseCourse>
)
