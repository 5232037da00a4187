/*
 * Flows children from left to right and wraps them onto new lines. onMeasure and onLayout apply
 * the same break test, so lines are laid out where their heights were counted. Gone children take
 * no space. Each child's footprint is its measured size plus its margins, and the layout-params
 * overrides make sure every child carries MarginLayoutParams.
 */
package com.belvibex.runtimelibrary.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

import kotlin.math.max

/**
 * 自动换行布局：子 View 从左到右排列，一行放不下时换到下一行(支持子 View 的 margin)。
 */
class WarpLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With an UNSPECIFIED width the limit is Int.MAX_VALUE, so measuring never breaks a line.
        val maxLineWidth = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
            Int.MAX_VALUE
        else
            MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var lineWidth = 0
        var lineHeight = 0
        var contentWidth = 0
        var contentHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            // Both used sizes are 0, so each child may measure up to the spec's full size minus
            // padding and its own margins.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // The lineWidth > 0 test puts a child wider than the line on its own line instead of
            // opening an empty one. Example: with limit 300 and footprints 120, 120, 100, 240 +
            // 100 > 300, so the third child starts line two.
            if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
                contentWidth = max(contentWidth, lineWidth)
                contentHeight += lineHeight
                lineWidth = 0
                lineHeight = 0
            }
            lineWidth += childWidth
            lineHeight = max(lineHeight, childHeight)
        }
        // The last line never meets a break, so it is added here. With no visible children both
        // sizes stay 0 and only padding is measured.
        contentWidth = max(contentWidth, lineWidth)
        contentHeight += lineHeight
        setMeasuredDimension(
            resolveSize(contentWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(contentHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    /** Same line breaks as onMeasure, with each line's children aligned to its top. */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxLineWidth = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin
            if (x > 0 && x + childWidth > maxLineWidth) {
                x = 0
                y += lineHeight
                lineHeight = 0
            }
            // Margins shift the child inside its footprint, while x and lineHeight advance by the
            // whole footprint.
            val left = paddingLeft + x + lp.leftMargin
            val top = paddingTop + y + lp.topMargin
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            x += childWidth
            lineHeight = max(lineHeight, childHeight)
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams {
        // The smart cast picks MarginLayoutParams's copy constructor, which keeps the margins. Any
        // other params keep only width and height.
        return if (p is MarginLayoutParams) MarginLayoutParams(p) else MarginLayoutParams(p)
    }

    /**
     * Returning false for plain params makes addView convert them through generateLayoutParams, so
     * the MarginLayoutParams casts in measure and layout hold.
     */
    override fun checkLayoutParams(p: LayoutParams?): Boolean {
        return p is MarginLayoutParams
    }

    /**
     * The layout does not scroll, so children show their pressed state without delay.
     */
    override fun shouldDelayChildPressedState(): Boolean {
        return false
    }
}
