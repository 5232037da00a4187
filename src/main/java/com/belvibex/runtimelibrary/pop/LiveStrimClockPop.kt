/*
 * A centered popup whose tvLock text reports 0 to the listener and then dismisses. The close icon
 * dismisses with no callback, so the caller learns only of the tvLock tap.
 */
package com.belvibex.runtimelibrary.pop

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.lxj.xpopup.core.CenterPopupView

class LiveStrimClockPop(
    context: Context,
    private val onItemViewClickListener: OnItemViewClickListener<Int>
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.pop_live_strim_lock
    }

    override fun onCreate() {
        super.onCreate()

        // 点击预约
        val tvLock = findViewById<TextView>(R.id.tvLock)
        // The callback runs before dismiss, while the popup is still on screen.
        tvLock.setOnClickListener(OnClickListener {
            if (onItemViewClickListener != null) {
                onItemViewClickListener.onItemViewClick(0)
            }

            dismiss()
        })


        val ivClose = findViewById<ImageView>(R.id.ivClose)
        ivClose.setOnClickListener(OnClickListener { dismiss() })

    }

}
