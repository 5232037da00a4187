package com.belvibex.communitylibrary.ui.home.model

import java.io.Serializable

/**
 * 问答：列表项，也作为 questionData 传给详情页。
 */
data class HomeQuestionCommunityInfoDataBean(
    val id: Int,
    val topic: String,
    val content: String,
    val createTime: String,
    var readNum: Int,
    var shareNum: Int,
    var commentNum: Int,
    var clickUpNum: Int,
    var collectionNum: Int,
    var isClickUp: Boolean,
    val htmlUrl: String = ""
) : Serializable
