/*
 * Holds one community list entry as a mutable data class, with equals, hashCode and copy built
 * over every constructor field, and marks it Serializable so Java serialization can write it out
 * whole.
 */
package com.belvibex.userlibrary.model

import java.io.Serializable
import java.util.ArrayList

/**
 * The last six parameters have defaults, so callers may omit them, and imgUrl uses the concrete
 * ArrayList, which is itself Serializable.
 */
data class CommunityListItemDataBean(
    var articleContent: String,
    var articleTitle: String,
    var categoryId: Int,
    var cityId: Int,
    var clickUpNum: Int,
    var collectionNum: Int,
    var commentNum: Int,
    var createTime: String,
    var deleteTime: String,
    var id: Int,
    var imgUrl: ArrayList<String>,
    var isClickUp: Boolean,
    var mediaType: Int,
    var operationTime: String,
    var orderIndex: Int,
    var outTime: String,
    var provinceId: Int,
    var readNum: Int,
    var recommendTime: String,
    var shareNum: Int,
    var state: Int,
    var sysUserId: Int,
    var topicId: Int,
    var type: Int,
    var userId: Int,
    var videoFirstImg: String,
    var videoUrl: String = "",
    var isAttention: Boolean = false, //是否关注此用户
    var nickName: String = "nickName", //用户名
    var fansNum: Int = 0, //粉丝数
    var photoUrl: String = "photoUrl", //头像
    var topicName: String = "" //主题名称
) : Serializable
