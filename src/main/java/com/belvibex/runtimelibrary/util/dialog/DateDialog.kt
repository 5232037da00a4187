/*
 * Builder collects the button texts, the start date and the listener. show() puts a DatePicker
 * into showConfirmDialog. The month is converted between the caller's 1-based value and the
 * picker's 0-based one in both directions.
 */
package com.belvibex.runtimelibrary.util.dialog

import android.content.Context
import android.widget.DatePicker

/**
 * 日期选择对话框：setDate 用 "yyyyMMdd" 给出初始日期，确定时回调年、月（从 1 起）、日。
 */
class DateDialog {

    interface OnListener {
        fun onSelected(dialog: BaseDialog, year: Int, month: Int, day: Int)

        fun onCancel(dialog: BaseDialog)
    }

    class Builder(private val context: Context) {
        private var title = ""
        private var confirm = "确定"
        private var cancel = "取消"
        private var date = "19700101"
        private var listener: OnListener? = null

        fun setTitle(title: String) = apply { this.title = title }

        fun setConfirm(confirm: String) = apply { this.confirm = confirm }

        fun setCancel(cancel: String) = apply { this.cancel = cancel }

        fun setDate(date: String) = apply { this.date = date }

        fun setListener(listener: OnListener) = apply { this.listener = listener }

        fun show(): BaseDialog {
            val picker = DatePicker(context)
            // Characters 0–3 give the year, 4–5 the month minus one, and 6–7 the day. For the
            // default "19700101" this gives 1970, 0, 1. A string shorter than eight characters or
            // with non-digits throws before any dialog appears.
            picker.updateDate(date.substring(0, 4).toInt(), date.substring(4, 6).toInt() - 1, date.substring(6, 8).toInt())
            return showConfirmDialog(context, title, picker, cancel, confirm, { listener?.onCancel(it) }) {
                // The picker is read when confirm is tapped, so the callback gets the user's
                // choice; adding 1 returns the month to 1-based.
                listener?.onSelected(it, picker.year, picker.month + 1, picker.dayOfMonth)
            }
        }
    }
}
