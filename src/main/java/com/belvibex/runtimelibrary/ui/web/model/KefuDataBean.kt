/*
 * Immutable record: id, province id, remark, wechat and three URL strings.
 */
package com.belvibex.runtimelibrary.ui.web.model

data class KefuDataBean(
    val id: Int,
    val imgurl: String,
    val officialUrl: String,
    val provinceId: Int,
    val remark: String,
    val url: String,
    val wechat: String
)
