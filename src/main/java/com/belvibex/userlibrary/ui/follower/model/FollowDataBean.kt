/*
 * Holds one page of FollowRow results with its row bounds and total.
 */
package com.belvibex.userlibrary.ui.follower.model

data class FollowDataBean(
    val endRow: Int,
    val pageIndex: Int,
    val pageSize: Int,
    val rows: List<FollowRow>,
    val startRow: Int,
    val total: Int
)
