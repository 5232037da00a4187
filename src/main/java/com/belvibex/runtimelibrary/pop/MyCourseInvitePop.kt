/*
 * A centered popup offers two choices and reports them to the listener by index: 0 for the shop
 * image and 1 for the invite image. Each choice then dismisses the popup. The close icon dismisses
 * without reporting, so the caller gets no callback when the user backs out.
 */
package com.belvibex.runtimelibrary.pop

import android.content.Context
import android.widget.ImageView
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.lxj.xpopup.core.CenterPopupView

class MyCourseInvitePop(context: Context,var onItemViewClickListener: OnItemViewClickListener<Int>) :
    CenterPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.pop_my_course_invite
    }

    override fun onCreate() {
        super.onCreate()

        val ivClose = findViewById<ImageView>(R.id.ivClose)
        ivClose.setOnClickListener(OnClickListener { 
            dismiss()
        })

        // 商城兑换
        val ivShop = findViewById<ImageView>(R.id.ivShop)
        // The caller's listener must map these indexes: 0 is the shop, 1 is the invite.
        ivShop.setOnClickListener(OnClickListener { 
            if (onItemViewClickListener != null) {
                onItemViewClickListener.onItemViewClick(0)
            }
            dismiss()
        })

        val ivInvite = findViewById<ImageView>(R.id.ivInvite)
        ivInvite.setOnClickListener(OnClickListener { 
            if (onItemViewClickListener != null) {
                onItemViewClickListener.onItemViewClick(1)
            }
            dismiss()
        })

    }
}
