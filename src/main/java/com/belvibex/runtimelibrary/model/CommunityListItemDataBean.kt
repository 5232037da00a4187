/*
 * Holds one community article list entry as a mutable Serializable data class, combining article
 * text, counters, media links and the author's profile fields.
 */
package com.belvibex.runtimelibrary.model

import java.io.Serializable
import java.util.ArrayList

/**
 * Equality and hashCode cover every constructor property, so changing a counter such as clickUpNum
 * alters equality. Callers must supply every parameter that has no default, while imgUrl defaults
 * to null and fansNum to zero.
 */
data class CommunityListItemDataBean(
    var articleContent: String,
    var articleTitle: String,
    var articleId: Int,
    var categoryId: Int,
    var cityId: Int,
    var clickUpNum: Int,
    var collectionNum: Int,
    var commentNum: Int,
    var createTime: String,
    var deleteTime: String,
    var id: Int,
    var imgUrl:ArrayList<String>? = null,
    var isClickUp: Boolean,
    var mediaType: Int,
    var operationTime: String,
    var orderIndex: Int,
    var outTime: String,
    var provinceId: Int,
    var readNum: Int,
    var recommendTime: String,
    var shareNum:Int=0,
    var state: Int,
    var sysUserId: Int,
    var topicId: Int,
    var type: Int,
    var userId: Int= 0,
    var videoFirstImg: String,
    var videoUrl:String = "",
    var isAttention:Boolean = false,
    //个人信息
    var nickName:String="nickName",
    //粉丝数
    var fansNum:Int = 0,

    var photoUrl:String = "photoUrl",
    var topicName:String
) : Serializable
