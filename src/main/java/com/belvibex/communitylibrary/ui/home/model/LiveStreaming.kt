package com.belvibex.communitylibrary.ui.home.model

/**
 * 往期直播列表（live/getPastLiveList）
 */
data class LiveStreaming(
    val list: ArrayList<LiveStreams>
)
