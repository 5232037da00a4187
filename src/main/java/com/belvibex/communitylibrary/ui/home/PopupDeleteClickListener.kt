/*
 * Chains two popups: the old PopupWindow is closed if it is open, then an XPopup menu is shown
 * whose pick calls detailActivity.delete when the user is logged in, or shows the login tip
 * otherwise.
 */
package com.belvibex.communitylibrary.ui.home

import android.view.View
import android.widget.PopupWindow

import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.pop.CommuintyMenuPop
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.lxj.xpopup.XPopup

/**
 * The delete entry of the post menu: closes the menu window, then asks to delete the post.
 */
class PopupDeleteClickListener(
    private val detailActivity: HomeDetailActivity,
    private val popupWindow: PopupWindow?
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // A null window, or one already hidden, is skipped.
        popupWindow?.run {
            if (isShowing) {
                dismiss()
            }
        }
        XPopup.Builder(detailActivity)
            .asCustom(CommuintyMenuPop(detailActivity,object :OnItemViewClickListener<Int>{
                // The picked position is not checked; any pick leads to the same delete.
                override fun onItemViewClick(position: Int) {
                    if (Zsb.isLogin()){
                        detailActivity.delete()
                    }else{
                        LoginUtil.showLoginTip()
                    }
                }
            }))
            .show()
    }
}
