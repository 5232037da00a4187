/*
 * Holds one question record as read-only values: counters, string timestamps, location and user
 * ids, and an isClickUp flag.
 */
package com.belvibex.communitylibrary.ui.home.model

/**
 * The problemCommentList reference is fixed, but the ArrayList of Comment itself can still be
 * changed.
 */
data class HomeQuestionInfoDataBean(
        val categoryId: Int,
        val cityId: Int,
        val clickUpNum: Int,
        val collectionNum: Int,
        val commentNum: Int,
        val content: String,
        val createTime: String,
        val deleteTime: String,
        val id: Int,
        val isClickUp: Boolean,
        val problemCommentList: ArrayList<Comment>,
        val provinceId: Int,
        val readNum: Int,
        val recommendTime: String,
        val shareNum: Int,
        val state: Int,
        val sysUserId: Int,
        val topic: String,
        val userId: Int
)
