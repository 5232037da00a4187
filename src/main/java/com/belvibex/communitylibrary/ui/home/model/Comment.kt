/*
 * Carries one comment's fields. `clickUpNum`, `commentNum`, `isClickUp` and `articleId` are vars,
 * so they can change after creation, and `articleId` is 0 when omitted.
 */
package com.belvibex.communitylibrary.ui.home.model

data class Comment(
    var clickUpNum: Int,
    var commentNum: Int,
    val content: String,
    val id: String,
    var isClickUp: Boolean,
    val level: Int,
    val newsId: Int,
    val nickName: String,
    val photoUrl: String,
    val pid: String,
    val recordTime: String,
    val state: Int,
    val userId: Int,
    var articleId: Int = 0,
)
