package com.belvibex.communitylibrary.ui.home.model

/**
 * 直播课：state 1 未开始 / 2 直播中 / 3 已结束 / 4 回放；xkwMoney 为兑换所需学分，
 * isExchange / isBuy 为当前用户是否已兑换 / 已购买（1 是 0 否），videoUrl 是封面图。
 */
data class LiveList(
    val id: Int,
    val title: String,
    val teacherName: String,
    val teacherPic: String,
    val videoUrl: String,
    val bTime: String,
    val eTime: String,
    val exchangeNum: Int,
    val roomId: String,
    val state: Int,
    val xkwMoney: Int,
    val isBuy: Int,
    val isExchange: Int,
    val isOrder: Int
)
