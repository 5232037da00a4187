package com.belvibex.communitylibrary.ui.home.model

/**
 * 资讯、问答、帖子的评论列表一页，或一条评论下的回复。
 */
data class HomeConsultInfoDataBean(
    val list: ArrayList<Comment>
)
