package com.belvibex.communitylibrary.ui.home.model

/**
 * 资讯列表的一页（news/getNews），size 为本页条数。
 */
data class HomeConsultDataBean(
    val list: ArrayList<CommentInfoDataBean>,
    val size: Int
)
