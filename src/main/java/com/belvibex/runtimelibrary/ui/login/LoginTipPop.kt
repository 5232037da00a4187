/*
 * A centered XPopup dialog, built from the layout returned by getImplLayoutId, that prompts the
 * user to log in. The close icon only dismisses it. The button opens the login activity through
 * ARouter and then dismisses the popup.
 */
package com.belvibex.runtimelibrary.ui.login

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.runtimelibrary.R
import com.lxj.xpopup.core.CenterPopupView

class LoginTipPop(context: Context) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.layout_login_tip

    override fun onCreate() {
        super.onCreate()

        findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.buttonTextView).setOnClickListener {
            ARouter.getInstance().build("/userloginlibrary/loginactivity").navigation()
            dismiss()
        }

    }
}
