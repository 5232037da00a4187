/*
 * Carries one banner entry's fields as read-only values with data-class equality.
 */
package com.belvibex.communitylibrary.ui.home.model

data class BannerDataBean(
    val id: Int,
    val picuUrl: String,
    val provinceId: Int,
    val sortNo: Int,
    val url: String
)
