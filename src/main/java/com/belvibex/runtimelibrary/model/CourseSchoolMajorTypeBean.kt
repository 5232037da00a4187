package com.belvibex.runtimelibrary.model

import java.io.Serializable

/**
 * 科目bean
 *
 */
class CourseSchoolMajorTypeBean(var name: String
, var subjectId: Int, var id: Int, var imgUrl: String, var orderIndex: Int, var state: Int) : Serializable
