package com.belvibex.runtimelibrary.model

/**
 * 院校类型筛选项
 */
data class SeachSchoolMajorBean(
    val list: ArrayList<CourseSchoolMajorTypeBean>
)
