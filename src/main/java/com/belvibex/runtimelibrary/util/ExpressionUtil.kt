package com.belvibex.runtimelibrary.util

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan

import androidx.core.content.ContextCompat

/**
 * 直播间表情：把文字里的 "[aha]" 这类表情标记换成对应图片，删除时整个标记一起删。
 */
object ExpressionUtil {

    /**
     * Token to image name, mirroring expressionChars/expressionResIds in LiveRoomActivity. "[hard]"
     * is the only one whose image is a drawable (a5) rather than a mipmap. "[delete]" is left out:
     * it is the delete button, never inserted as text.
     */
    private val expressionNames = mapOf(
        "[aha]" to "aha",
        "[hard]" to "a5",
        "[good]" to "good",
        "[love]" to "love",
        "[flower]" to "flower",
        "[cool]" to "cool",
        "[why]" to "why",
        "[pitiful]" to "pitiful",
        "[amaz]" to "amaz",
        "[bye]" to "bye"
    )

    private val tokenRegex = Regex("\\[[^\\[\\]]+]")

    /** Height of an expression image in the text, in dp; the width keeps the image's ratio. */
    private const val IMAGE_SIZE_DP = 20

    /**
     * Every known token whose image can be found is covered by an ImageSpan; unknown tokens stay
     * as plain text. Images are looked up by name under type (the callers pass "mipmap"), then
     * under "drawable".
     */
    fun getExpressionString(context: Context, text: String, type: String): SpannableString {
        val spannable = SpannableString(text)
        val size = (IMAGE_SIZE_DP * context.resources.displayMetrics.density).toInt()
        for (match in tokenRegex.findAll(text)) {
            val name = expressionNames[match.value] ?: continue
            val resId = findImage(context, name, type)
            if (resId == 0) continue
            val drawable = ContextCompat.getDrawable(context, resId) ?: continue
            val width = if (drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0)
                size * drawable.intrinsicWidth / drawable.intrinsicHeight else size
            drawable.setBounds(0, 0, width, size)
            spannable.setSpan(
                ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
                match.range.first,
                match.range.last + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannable
    }

    /**
     * How many characters to delete before the cursor: the whole token if a known expression
     * token ends right at selectionStart, otherwise one character (two for a surrogate pair, so a
     * system emoji is not split). Gives 0 when there is nothing before the cursor.
     */
    fun dealContent(@Suppress("UNUSED_PARAMETER") context: Context, content: String, selectionStart: Int): Int {
        if (selectionStart <= 0 || selectionStart > content.length) return 0
        val before = content.substring(0, selectionStart)
        if (before.endsWith("]")) {
            val start = before.lastIndexOf('[')
            if (start >= 0 && expressionNames.containsKey(before.substring(start))) {
                return selectionStart - start
            }
        }
        return Character.charCount(before.codePointBefore(selectionStart))
    }

    private fun findImage(context: Context, name: String, type: String): Int {
        val resources = context.resources
        val resId = resources.getIdentifier(name, type, context.packageName)
        if (resId != 0 || type == "drawable") return resId
        return resources.getIdentifier(name, "drawable", context.packageName)
    }
}
