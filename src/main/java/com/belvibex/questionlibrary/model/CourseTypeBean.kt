/*
 * A named course type whose isChack flag stays mutable; Serializable.
 */
package com.belvibex.questionlibrary.model

import java.io.Serializable

data class CourseTypeBean(
        val name:String,
        val subjectId:Int,
        var isChack:Boolean
): Serializable
