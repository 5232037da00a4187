/*
 * Places every item left to right and starts a new line when the next item would pass the width
 * inside the padding. onLayoutChildren records each item's rectangle in content coordinates and
 * draws it shifted up by verticalOffset. Scrolling only moves that offset, kept between 0 and
 * maxOffset, and moves the attached children. scrollToPosition saves a position that the next
 * layout turns into an offset.
 */
package com.belvibex.runtimelibrary.widget

import android.content.Context
import android.graphics.Rect
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlin.math.max
import kotlin.math.min

/**
 * 流式布局的 LayoutManager：条目从左到右排列，一行放不下时换行，可上下滚动。
 */
class FlowLayoutManager(
    @Suppress("UNUSED_PARAMETER") context: Context,
    private val autoMeasure: Boolean
) : RecyclerView.LayoutManager() {

    /** Each item's place in the content, before padding and scrolling. */
    private val itemRects = ArrayList<Rect>()

    /**
     * Pixels of content scrolled above the top padding; always between 0 and maxOffset after a
     * layout or scroll.
     */
    private var verticalOffset = 0
    /**
     * Bottom of the last line, in content coordinates; 0 when there are no items.
     */
    private var contentHeight = 0
    /**
     * Set by scrollToPosition and consumed by the next onLayoutChildren.
     */
    private var pendingPosition = RecyclerView.NO_POSITION

    /**
     * WRAP_CONTENT lets each item measure to its own width, so several can share a line.
     */
    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /** With true a wrap_content RecyclerView takes the height of all its lines. */
    override fun isAutoMeasureEnabled(): Boolean {
        return autoMeasure
    }

    override fun canScrollVertically(): Boolean {
        return true
    }

    /**
     * Every item is laid out and stays attached, which suits the short menus this is used for;
     * item decorations and margins count toward an item's size.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Every view is scrapped and added back in adapter order, so child index matches position
        // in itemRects.
        detachAndScrapAttachedViews(recycler)
        itemRects.clear()
        if (itemCount == 0) {
            verticalOffset = 0
            contentHeight = 0
            return
        }
        // Line width inside the horizontal padding; a line can hold items up to this many pixels.
        val maxLineWidth = width - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var lineHeight = 0
        for (position in 0 until itemCount) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val lp = view.layoutParams as RecyclerView.LayoutParams
            val itemWidth = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin
            val itemHeight = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin
            // x > 0 keeps an item wider than the line on its own line instead of leaving an empty
            // line. With a 300 px width and items of 120, 120 and 100, the third starts at 240,
            // 340 passes 300, so it wraps to x = 0.
            if (x > 0 && x + itemWidth > maxLineWidth) {
                x = 0
                // The new line starts below the tallest item of the line just finished.
                y += lineHeight
                lineHeight = 0
            }
            itemRects.add(Rect(x, y, x + itemWidth, y + itemHeight))
            x += itemWidth
            lineHeight = max(lineHeight, itemHeight)
        }
        // The last line is never closed inside the loop, so its height is added here.
        contentHeight = y + lineHeight

        if (pendingPosition != RecyclerView.NO_POSITION) {
            // A position past the last item is dropped and the offset stays as it was.
            if (pendingPosition < itemRects.size) verticalOffset = itemRects[pendingPosition].top
            pendingPosition = RecyclerView.NO_POSITION
        }
        // Clamped after every layout: with contentHeight 500 and 300 px visible, the offset stays
        // between 0 and 200.
        verticalOffset = min(max(verticalOffset, 0), maxOffset())

        for (position in 0 until childCount) {
            val view = getChildAt(position) ?: continue
            // Works because children were added in adapter order above.
            val rect = itemRects[position]
            layoutDecoratedWithMargins(
                view,
                paddingLeft + rect.left,
                paddingTop + rect.top - verticalOffset,
                paddingLeft + rect.right,
                paddingTop + rect.bottom - verticalOffset
            )
        }
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        if (childCount == 0) return 0
        // With offset 150, dy 100 and a maximum of 200, the new offset is 200 and only 50 is
        // consumed.
        val newOffset = min(max(verticalOffset + dy, 0), maxOffset())
        val consumed = newOffset - verticalOffset
        verticalOffset = newOffset
        // Content moves against the scroll direction; only the consumed amount is applied, so it
        // stops at the edges.
        offsetChildrenVertical(-consumed)
        // Returning less than dy tells RecyclerView an edge was reached.
        return consumed
    }

    /** Brings position's line to the top, as far as the content allows. */
    override fun scrollToPosition(position: Int) {
        // Only recorded here; the offset is worked out in onLayoutChildren once item positions are
        // known.
        pendingPosition = position
        requestLayout()
    }

    private fun maxOffset(): Int {
        // 0 when all lines fit inside the vertical padding, so such content cannot scroll.
        return max(contentHeight - (height - paddingTop - paddingBottom), 0)
    }
}
