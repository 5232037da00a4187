package com.belvibex.communitylibrary.ui.home.model

import java.io.Serializable

/**
 * 资讯详情bean
 */
data class CommentInfoDataBean(
    val cityId: Int,
    var clickUpNum: Int,//点赞
    var collectionNum: Int,//收藏
    val commentNum: Int,
    val createTime: String,
    val id: Int,
    val image: String,
    var isClickUp: Boolean,
    val newsContent: String,
    val newsTitle: String,
    val provinceId: Int,
    var readNum: Int,//阅读量
    var shareNum: Int,//分享数
    val state: Int,
    var htmlUrl: String = "",
    val sysUserId: Int
) : Serializable {

}
