/*
 * BaseDialog is a plain AppCompatDialog subclass, the type every listener callback receives.
 * showConfirmDialog builds its layout in code: a title, the caller's body view, and a
 * right-aligned row with cancel and confirm text buttons. It sizes the window to 90% of the screen
 * width, shows the dialog and returns it.
 */
package com.belvibex.runtimelibrary.util.dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog

/**
 * 各个对话框的基类，监听回调里把对话框本身交给调用方（用于 dismiss）。
 */
open class BaseDialog(context: Context) : AppCompatDialog(context)

/**
 * 标题、内容和 取消 / 确定 两个按钮的对话框（MessageDialog、DateDialog 共用）：点按钮先关闭再回调。
 */
internal fun showConfirmDialog(
    context: Context, title: String, body: View, cancel: String, confirm: String,
    onCancel: (BaseDialog) -> Unit, onConfirm: (BaseDialog) -> Unit
): BaseDialog {
    val dialog = BaseDialog(context)
    /**
     * Must come before setContentView; asking for a window feature after content is set throws.
     */
    dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    /**
     * Sixteen dp in pixels: at density 3 this is 48, and half of it (24) is used as vertical
     * padding.
     */
    val padding = (16 * context.resources.displayMetrics.density).toInt()
    fun text(value: String, color: String) = TextView(context).apply {
        text = value
        textSize = 16f
        setTextColor(Color.parseColor(color))
        setPadding(padding, padding / 2, padding, padding / 2)
    }
    val content = LinearLayout(context)
    content.orientation = LinearLayout.VERTICAL
    content.setBackgroundColor(Color.WHITE)
    content.setPadding(padding, padding, padding, padding / 2)
    content.addView(text(title, "#333333"))
    content.addView(body)
    val buttons = LinearLayout(context)
    buttons.gravity = Gravity.END
    /**
     * The dialog is dismissed before the callback runs, so the callback sees it already closed.
     */
    buttons.addView(text(cancel, "#999999").apply { setOnClickListener { dialog.dismiss(); onCancel(dialog) } })
    buttons.addView(text(confirm, "#00B07F").apply { setOnClickListener { dialog.dismiss(); onConfirm(dialog) } })
    content.addView(buttons)
    dialog.setContentView(content)
    /**
     * Width is 90% of the screen, for example 972 px on a 1080 px screen; height wraps the
     * content.
     */
    dialog.window?.setLayout((context.resources.displayMetrics.widthPixels * 0.9f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    dialog.show()
    return dialog
}
