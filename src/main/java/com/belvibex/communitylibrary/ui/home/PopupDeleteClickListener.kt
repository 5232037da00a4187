package com.belvibex.communitylibrary.ui.home

import android.view.View
import android.widget.PopupWindow

import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.pop.CommuintyMenuPop
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.lxj.xpopup.XPopup

import kotlin.jvm.internal.Ref

/**
 * Ref.ObjectRef is read at click time, so a window assigned after this listener is built is still
 * seen.
 */
class HomeDetailActivityShowPopupWindow2(
    private val detailActivity: HomeDetailActivity,
    private val popupWindow: Ref.ObjectRef<PopupWindow?>
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Closes the open window before the menu shows; null means no window to close.
        popupWindow.element?.run {
            if (isShowing) {
                dismiss()
            }
        }
        XPopup.Builder(detailActivity)
            .asCustom(CommuintyMenuPop(detailActivity,object :OnItemViewClickListener<Int>{
                // Every menu entry deletes; the picked position is not used.
                override fun onItemViewClick(position: Int) {
                    if (Zsb.isLogin){
                        detailActivity.delete()
                    }else{
                        LoginUtil.showLoginTip()
                    }
                }
            }))
            .show()
    }
}
