/*
 * Callback that receives the clicked child view's id and the item's position.
 */
package com.belvibex.runtimelibrary.common

/**
 * Recyclerview子条目Item 中的子View 监听
 */
interface OnItemChildClickListener {
    fun onItemChildClick(id: Int,position: Int)
}
