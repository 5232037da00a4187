package com.belvibex.runtimelibrary.model

import java.io.Serializable

/**
 * 课程派驻服务Bean
 */
data class CourseSeviceBean(
        var courseServiceId: Int, var name: String) : Serializable
