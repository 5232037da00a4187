/*
 * Describes one page of FollwersRow entries plus paging counters.
 */
package com.belvibex.runtimelibrary.model

/**
 * Data-class equality compares all six properties.
 */
data class FollwersDataBean(
        val endRow: Int,
        val pageIndex: Int,
        val pageSize: Int,
        val rows: java.util.ArrayList<FollwersRow>,
        val startRow: Int,
        val total: Int)
