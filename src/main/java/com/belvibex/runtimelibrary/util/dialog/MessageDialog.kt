/*
 * Builds a confirm dialog: the message goes into a padded grey TextView that showConfirmDialog
 * places under the title. Confirm calls onConfirm and cancel calls onCancel, and both buttons
 * close the dialog first. Without a listener, the buttons only close it.
 */
package com.belvibex.runtimelibrary.util.dialog

import android.content.Context
import android.graphics.Color
import android.widget.TextView

/**
 * 确认对话框：标题、内容，以及取消 / 确定两个按钮，点确定回调 onConfirm。
 */
class MessageDialog {

    interface OnListener {
        fun onConfirm(dialog: BaseDialog?)

        /**
         * The empty default lets implementers override only onConfirm.
         */
        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(private val context: Context) {
        private var title = ""
        private var message = ""
        private var confirm = "确定"
        private var cancel = "取消"
        private var listener: OnListener? = null

        fun setTitle(title: String) = apply { this.title = title }

        fun setMessage(message: String) = apply { this.message = message }

        fun setConfirm(confirm: String) = apply { this.confirm = confirm }

        fun setCancel(cancel: String) = apply { this.cancel = cancel }

        fun setListener(listener: OnListener) = apply { this.listener = listener }

        fun show(): BaseDialog {
            val padding = (16 * context.resources.displayMetrics.density).toInt()
            val body = TextView(context).apply {
                text = message
                textSize = 15f
                setTextColor(Color.parseColor("#666666"))
                setPadding(padding, padding, padding, padding)
            }
            // The callbacks always receive the dialog created by showConfirmDialog, so the
            // nullable parameter is never null here.
            return showConfirmDialog(context, title, body, cancel, confirm, { listener?.onCancel(it) }, { listener?.onConfirm(it) })
        }
    }
}
