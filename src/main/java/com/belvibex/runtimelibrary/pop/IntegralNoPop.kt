/*
 * A centered popup tells the user that their balance, number, cannot cover a course. Its button
 * opens the task screen through ARouter when the user is logged in, and shows the login prompt
 * otherwise. Both buttons dismiss the popup, and nothing is reported back to the caller.
 */
package com.belvibex.runtimelibrary.pop

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.lxj.xpopup.core.CenterPopupView

class IntegralNoPop(context: Context,var number: Int) :
    CenterPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.layout_integral_no_pop
    }
    override fun onCreate() {
        super.onCreate()

        // 不足的学分
        val tvIntragel = findViewById<TextView>(R.id.tvIntragel)
        tvIntragel.text = "学分余额" + number + "，不足以兑换该课程\r\n 快去领取学分吧！"
        val tvGoJiFen = findViewById<TextView>(R.id.tvGoJiFen)
        tvGoJiFen.setOnClickListener(OnClickListener {
            // Both branches fall through to dismiss, so the popup closes whether it navigated or
            // showed the login tip.
            if (Zsb.isLogin()) {
                ARouter.getInstance().build("/userlibrary/taskactivitynew")
                    .navigation()
            } else {
                LoginUtil.showLoginTip()
            }
            dismiss()
        })

        findViewById<ImageView>(R.id.ivClose).setOnClickListener(OnClickListener {
            dismiss()
        })
    }
}
