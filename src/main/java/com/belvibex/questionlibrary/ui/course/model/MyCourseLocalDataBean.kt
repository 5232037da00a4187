/*
 * Mutable serializable record that can be built with no arguments; Int fields default to -1,
 * strings to empty, progress to 0.
 */
package com.belvibex.questionlibrary.ui.course.model

import java.io.Serializable

data class MyCourseLocalDataBean(
    var name: String = "",
    var id: Int = -1,
    var index: Int = -1,
    var progress: Float = 0f,
    var itemsId: Int = -1,
    var materiaProperId: String = "",
    var url: String = "",
    var watchTime: Int = -1,
    var totalTime: Int = -1
) : Serializable
