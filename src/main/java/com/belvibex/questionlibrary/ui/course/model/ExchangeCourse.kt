/*
 * Serializable course record holding an id, a name and its video entries.
 */
package com.belvibex.questionlibrary.ui.course.model

import java.io.Serializable

data class ExchangeCourse(
    var id: Int,
    val name: String,
    val videoList: List<VideoListBean>
) : Serializable
