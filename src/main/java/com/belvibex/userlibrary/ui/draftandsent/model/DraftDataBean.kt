/*
 * Holds one page of DraftRow items with paging bounds and total.
 */
package com.belvibex.userlibrary.ui.draftandsent.model

data class DraftDataBean(
    val endRow: Int,
    val pageIndex: Int,
    val pageSize: Int,
    val rows: List<DraftRow>,
    val startRow: Int,
    val total: Int
)
