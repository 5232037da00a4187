package com.belvibex.runtimelibrary.model

/**
 * 专业列表的一页，total 为符合条件的专业总数。
 */
data class MajorListDataBean(
    val list: ArrayList<MajorInfo>,
    val total: Int
)
