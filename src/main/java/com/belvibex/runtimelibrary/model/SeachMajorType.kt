package com.belvibex.runtimelibrary.model

/**
 * 专业门类筛选项
 */
data class SeachMajorType(
    val list: ArrayList<CourseSchoolMajorTypeBean>
)
