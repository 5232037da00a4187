/*
 * Sets the same offsets on every item, first and last included, so neighbours in a vertical list
 * sit bottom + top pixels apart.
 */
package com.belvibex.runtimelibrary.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView 条目间距：给每个条目四边加上固定的像素偏移。
 */
class SpaceItemDecoration(
    private val left: Int,
    private val top: Int,
    private val right: Int,
    private val bottom: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(left, top, right, bottom)
    }
}
