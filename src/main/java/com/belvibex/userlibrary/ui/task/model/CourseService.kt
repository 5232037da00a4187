/*
 * Holds one course service as an integer id paired with a name.
 */
package com.belvibex.userlibrary.ui.task.model

data class CourseService(
    val courseServiceId: Int,
    val name: String
)
