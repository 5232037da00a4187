/*
 * Centered XPopup confirmation dialog. Tapping ivTrue dismisses it and reports 0 to the listener;
 * tapping ivCeanle only dismisses it.
 */
package com.belvibex.runtimelibrary.pop

import android.content.Context
import android.widget.ImageView
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.lxj.xpopup.core.CenterPopupView

class CommuintyMenuPop(context: Context, private val onItemViewClickListener: OnItemViewClickListener<Int>) : CenterPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.pop_commuinty_menu
    }

    override fun onCreate() {
        findViewById<ImageView>(R.id.ivTrue).setOnClickListener {
            dismiss()
            // dismiss() is called before the callback, so the listener runs while the dialog is
            // already closing.
            onItemViewClickListener?.onItemViewClick(0)
        }
        findViewById<ImageView>(R.id.ivCeanle).setOnClickListener {
            dismiss()
        }
    }
}
