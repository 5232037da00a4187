package com.belvibex.runtimelibrary.model

/**
 * 社区帖子列表的一页
 */
data class CommunityListDataBean(
    val list: ArrayList<CommunityListItemDataBean>
)
