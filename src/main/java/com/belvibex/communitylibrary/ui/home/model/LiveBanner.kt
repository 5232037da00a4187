package com.belvibex.communitylibrary.ui.home.model

/**
 * 首页直播列表（live/getLiveList）
 */
data class LiveBanner(
    val list: ArrayList<LiveList>
)
