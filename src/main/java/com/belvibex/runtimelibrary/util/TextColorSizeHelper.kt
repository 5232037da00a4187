/*
 * Builds styled text by finding each SpanInfo's text in the whole string and stacking spans over
 * that range. Color is always applied; size in sp, click handling, bold and underline are applied
 * only when asked. Parts that are not found are skipped, and context is not used.
 */
package com.belvibex.runtimelibrary.util

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan

/**
 * 一段文字里给若干片段单独设置颜色、字号(sp，-1 为不改)、点击、粗体和下划线。
 */
object TextColorSizeHelper {

    /**
     * size is in sp, with -1 meaning keep the TextView's size; color is a color int and is always
     * applied.
     */
    class SpanInfo(
        val text: String,
        val size: Int,
        val color: Int,
        val clickableSpan: ClickableSpan?,
        val isBold: Boolean = false,
        val isUnderline: Boolean = false
    )

    fun getTextSpan(context: Context?, text: String, spanInfos: List<SpanInfo>): SpannableStringBuilder {
        val builder = SpannableStringBuilder(text)
        for (info in spanInfos) {
            // Only the first occurrence is styled: in "agree to terms and terms", "terms" covers 9
            // to 14 and the second one stays plain.
            val start = text.indexOf(info.text)
            if (start < 0) continue
            val end = start + info.text.length
            // A ClickableSpan reacts to taps only when the TextView has a movement method such as
            // LinkMovementMethod.
            info.clickableSpan?.let { builder.setSpan(it, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
            builder.setSpan(ForegroundColorSpan(info.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (info.size != -1) {
                // The true flag makes size a value in sp rather than px.
                builder.setSpan(AbsoluteSizeSpan(info.size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (info.isBold) {
                builder.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (info.isUnderline) {
                builder.setSpan(UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return builder
    }
}
