/*
 * Blocks pasting by reporting the paste and paste-as-plain-text menu items as unhandled (false)
 * before the base class acts on them. Every other item goes through.
 */
package com.belvibex.runtimelibrary.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * 不允许粘贴的输入框：长按菜单里的粘贴不起作用。
 */
class NoPasteEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    override fun onTextContextMenuItem(id: Int): Boolean {
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) return false
        return super.onTextContextMenuItem(id)
    }
}
