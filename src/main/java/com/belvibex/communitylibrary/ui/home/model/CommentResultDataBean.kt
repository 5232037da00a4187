package com.belvibex.communitylibrary.ui.home.model

/**
 * 评论回复实体类
 */
data class CommentResultDataBean(
    val clickUpNum: Int,
    val commentNum: Int,
    val content: String,
    val id: String,
    val isClickUp: Boolean,
    val level: Int,
    val nickName: String,
    val photoUrl: String,
    val pid: String,
    val problemId: Int,
    val recordTime: String,
    val state: Int,
    val userId: Int
) {

}
