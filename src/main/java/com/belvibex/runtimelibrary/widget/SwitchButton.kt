/*
 * Adapts the switch's checked-change listener to OnToggleChanged. Setting one replaces the
 * previous listener, and it also fires when setChecked changes the state from code.
 */
package com.belvibex.runtimelibrary.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/**
 * 开关按钮：点一下切换开/关，切换后回调 OnToggleChanged。
 */
class SwitchButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwitchCompat(context, attrs) {

    interface OnToggleChanged {
        fun onToggle(on: Boolean)
    }

    fun setOnToggleChanged(listener: OnToggleChanged) {
        setOnCheckedChangeListener { _, isChecked -> listener.onToggle(isChecked) }
    }
}
