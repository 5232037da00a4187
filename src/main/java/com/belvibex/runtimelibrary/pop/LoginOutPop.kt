/*
 * A centered popup in which the close icon and the button both report the same value, 1, to the
 * listener before dismissing. The caller cannot tell which one was tapped, and gets a callback
 * whichever of the two views ends the popup.
 */
package com.belvibex.runtimelibrary.pop

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.lxj.xpopup.core.CenterPopupView

class LoginOutPop(
    context: Context,
    private var onItemViewClickListener: OnItemViewClickListener<Int>,
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.layout_login_out
    }

    override fun onCreate() {
        super.onCreate()

        // The close icon also reports 1, so closing is treated exactly like pressing the button.
        findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            if (onItemViewClickListener != null) {
                onItemViewClickListener.onItemViewClick(1)
            }
            dismiss()
        }

        findViewById<TextView>(R.id.buttonTextView).setOnClickListener(OnClickListener {
            if (onItemViewClickListener != null) {
                onItemViewClickListener.onItemViewClick(1)
            }
            dismiss()
        })
    }
}
