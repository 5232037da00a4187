package com.belvibex.runtimelibrary.model

/**
 * 院校列表的一页，total 为符合条件的院校总数。
 */
data class CollegeListDataBean(
    val list: ArrayList<CollegeDataBean>,
    val total: Int
)
