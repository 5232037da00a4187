/*
 * Carries one draft entry's fields as a Serializable data class; every property type here (String,
 * Int, Boolean and ArrayList) serializes under Java serialization.
 */
package com.belvibex.userlibrary.ui.draftandsent.model

import java.io.Serializable
import java.util.ArrayList

data class DraftRow(
    val articleContent: String,
    val articleTitle: String,
    var articleId: Int,
    val categoryId: Int,
    val cityId: Int,
    var clickUp: Boolean,
    var clickUpNum: Int,
    val collectionNum: Int,
    val commentNum: Int,
    val createTime: String,
    val deleteTime: String,
    val enableReason: String,
    val id: Int,
    var isAttention: Boolean,
    val mediaType: Int,
    val nikName: String,
    val operationTime: String,
    val orderIndex: Int,
    val outTime: String,
    val phtolPaths: ArrayList<String>,
    val provinceId: Int,
    val readNum: Int,
    val recommendTime: String,
    var shareNum: Int,
    val state: Int,
    val sysUserId: Int,
    val tolUrl: String,
    val topicName: String,
    val type: Int,
    val userId: Int,
    val videoFirstImg: String,
    val videoUrl: String
) : Serializable
