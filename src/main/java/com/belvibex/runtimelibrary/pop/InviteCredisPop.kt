/*
 * A centered popup with an invite button that reports 0 to the supplied listener and then
 * dismisses. The close icon dismisses without calling the listener, so the caller hears only about
 * the invite tap.
 */
package com.belvibex.runtimelibrary.pop

import android.content.Context
import android.widget.ImageView
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.lxj.xpopup.core.CenterPopupView

class InviteCredisPop constructor(
    context: Context,
    var onItemViewClickListener: OnItemViewClickListener<Int>,
) :
    CenterPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.pop_invite_credits
    }

    override fun onCreate() {
        super.onCreate()

        val ivClose = findViewById<ImageView>(R.id.ivClose)
        ivClose.setOnClickListener(OnClickListener { dismiss() })

        val butInvite = findViewById<ImageView>(R.id.butInvite)
        // The listener is called first and dismiss second, so the callback runs while the popup is
        // still shown.
        butInvite.setOnClickListener(OnClickListener {
            if (onItemViewClickListener != null) {
                onItemViewClickListener.onItemViewClick(0)
            }
            dismiss()
        })

    }
}
