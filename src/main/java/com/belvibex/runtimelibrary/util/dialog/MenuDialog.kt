/*
 * Builds a bottom menu with one centered text row per string, plus a closing "取消" row, in a
 * full-width window pinned to the bottom of the screen. Each tap dismisses the dialog first and
 * then calls the listener: an item row gets its index and text, the cancel row gets onCancel. A
 * null context fails as soon as show runs.
 */
package com.belvibex.runtimelibrary.util.dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 底部菜单对话框：一列选项加一个取消，选中或取消后关闭并回调。
 */
class MenuDialog {

    /**
     * T is the type of the data reported for a row; this Builder always uses String.
     */
    interface OnListener<T> {
        fun onSelected(dialog: BaseDialog, position: Int, data: T)
        fun onCancel(dialog: BaseDialog)
    }

    class Builder(private val context: Context?) {
        private var list: List<String> = ArrayList()
        private var listener: OnListener<String>? = null

        fun setList(list: List<String>): Builder {
            this.list = list
            return this
        }

        fun setListener(listener: OnListener<String>): Builder {
            this.listener = listener
            return this
        }

        fun show(): BaseDialog {
            // The non-null assertion throws here if the Builder was created with a null context.
            val dialog = BaseDialog(context!!)
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
            val content = LinearLayout(context)
            content.orientation = LinearLayout.VERTICAL
            content.setBackgroundColor(Color.WHITE)
            // Each row captures its own index and text: with ["A", "B"], the second row reports
            // position 1 and "B".
            list.forEachIndexed { position, item ->
                content.addView(itemView(item) {
                    dialog.dismiss()
                    listener?.onSelected(dialog, position, item)
                })
            }
            // The cancel row is always last and has no index; with an empty list it is the only
            // row.
            content.addView(itemView("取消") {
                dialog.dismiss()
                listener?.onCancel(dialog)
            })
            dialog.setContentView(content)
            // Pinning to the bottom with a MATCH_PARENT width makes the window span the screen's
            // bottom edge.
            dialog.window?.setGravity(Gravity.BOTTOM)
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.show()
            return dialog
        }

        private fun itemView(text: String, onClick: () -> Unit): TextView {
            val view = TextView(context)
            view.text = text
            view.textSize = 16f
            view.setTextColor(Color.parseColor("#333333"))
            view.gravity = Gravity.CENTER
            // Fourteen dp of padding on every side: 42 px at density 3.
            val padding = (14 * context!!.resources.displayMetrics.density).toInt()
            view.setPadding(padding, padding, padding, padding)
            view.setOnClickListener { onClick() }
            return view
        }
    }
}
