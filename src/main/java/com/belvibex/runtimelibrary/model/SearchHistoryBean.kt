package com.belvibex.runtimelibrary.model

import org.litepal.crud.LitePalSupport

/**
 * 本地搜索记录（按手机号区分用户，recordTime 为毫秒时间戳）。
 */
data class SearchHistoryBean(
    var id: Int = 0,
    var userPhone: Long = -1,
    var content: String = "",
    var recordTime: Long = -1
) : LitePalSupport()
