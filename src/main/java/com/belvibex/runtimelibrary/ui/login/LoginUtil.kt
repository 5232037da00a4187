/*
 * Companion-object helpers that callers use without an instance. One shows the login tip popup,
 * one routes to the in-app web page, and one shows the logout popup and relays its result. Both
 * popups are built over Zsb.getCurrentActivity() at call time.
 */
package com.belvibex.runtimelibrary.ui.login

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.pop.LoginOutPop
import com.lxj.xpopup.XPopup

class LoginUtil {

    companion object{
        /**
         * 显示登录提示
         */
        fun showLoginTip() {
            // The builder and the popup both use Zsb.getCurrentActivity(), so the tip shows over
            // whatever activity that holds at call time.
            XPopup.Builder(Zsb.getCurrentActivity())
                .asCustom(LoginTipPop(Zsb.getCurrentActivity()))
                .show()
        }

        /**
         * 联系客服：在应用内网页打开客服地址（Zsb.consultUrl）
         */
        fun toCustomerClick() {
            // Passes type 1 as an int extra to the activity registered at this ARouter path.
            ARouter.getInstance().build("/runtimelibrary/webviewactivity").withInt("type", 1).navigation()
        }

        /**
         * 登出
         */
        fun showLoginOutPop(onItemViewClickListener: OnItemViewClickListener<Int>){
            XPopup.Builder(Zsb.getCurrentActivity())
                .asCustom(LoginOutPop(Zsb.getCurrentActivity(),object:OnItemViewClickListener<Int>{
                    override fun onItemViewClick(position: Int) {
                        onItemViewClickListener?.onItemViewClick(position)
                    }
                }))
                .show()
        }
    }
}
