/*
 * Centered XPopup offering three actions. ivClose only dismisses. tvBuy reports 1 and tvExchang
 * reports 2 to the listener, then dismisses, so the callback runs before the dialog starts
 * closing.
 */
package com.belvibex.runtimelibrary.pop

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.lxj.xpopup.core.CenterPopupView

class ExchangFailPop(context: Context,private var onItemViewClickListener: OnItemViewClickListener<Int>) : CenterPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.pop_exchang_fail
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tvBuy).setOnClickListener {
            onItemViewClickListener.onItemViewClick(1)
            dismiss()
        }
        findViewById<TextView>(R.id.tvExchang).setOnClickListener {
            onItemViewClickListener.onItemViewClick(2)
            dismiss()
        }
    }
}
