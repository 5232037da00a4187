/*
 * Click callback with three overloads, each an empty default body, so implementers override only
 * the ones they need.
 */
package com.belvibex.runtimelibrary.common

interface OnItemViewClickListener<T> {
    fun onItemViewClick(index: Int, position: Int,data: T) {}
    fun onItemViewClick(position: Int,data: T) {}
    fun onItemViewClick(position: Int) {}
}
