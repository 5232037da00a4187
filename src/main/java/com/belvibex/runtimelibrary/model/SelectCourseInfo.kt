/*
 * Holds four mutable course text fields; each has a default, so any of them can be omitted at
 * construction.
 */
package com.belvibex.runtimelibrary.model

import java.io.Serializable

data class SelectCourseInfo(
    var courseDuration: String = "",
    var description: String = "",
    var endTime: String = "",
    var teacher: String = ""
) : Serializable
