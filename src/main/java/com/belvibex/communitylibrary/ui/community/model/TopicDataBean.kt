/*
 * Holds one topic's id, name and discussion count, which defaults to -1.
 */
package com.belvibex.communitylibrary.ui.community.model

data class TopicDataBean(
    val id: Int,
    val num: Int = -1,
    val name: String
)
