/*
 * Holds one course record as a mutable data class whose fields default to empty strings, zero or
 * false, so only the courses list must be given when it is built.
 */
package com.belvibex.questionlibrary.ui.course.model

import java.io.Serializable

/**
 * Serializable lets an instance go through Java serialization, which also writes each element of
 * courses. State defaults to -1 and type to 1, unlike the other numbers.
 */
data class MyCourseDataBean(

    var beginTime: String = "",

    var config: String = "",

    var courseId: Int = 0,

    var courses: List<MyCourseCourse>,

    var creditPrice: Int = 0,

    var description: String = "",

    var endTime: String = "",

    var exchangeState: Boolean = false,

    var itemsId: Int = 0,

    var itemsName: String = "",

    var keshi: Int = 0,

    var picUrl: String = "",

    var jointPic: String = "",

    var provinceId: Int = 0,

    var totalVideoTime: Int = 0,

    var validDay: Int = 0,

    var watchedTime: Int = 0,

    var id: Int = 0,

    var orderIndex: Int = 0,
    var schedule: Int = 0,
    var kcName: String = "",
    var state: Int = -1,
    var residueDay: Int = 0,
    var isFinal: Int = 0,
    var theName: String = "",
    var type: Int = 1,
    var subCourseIdOfFinalVideo: Int = 0
) : Serializable
