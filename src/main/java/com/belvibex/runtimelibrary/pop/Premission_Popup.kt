package com.belvibex.runtimelibrary.pop

import android.content.Context
import android.view.View
import android.widget.TextView
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.util.SDKUtils
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.util.XPopupUtils

/**
 * 权限弹窗
 */
class Premission_Popup(context: Context, private val onclick: OnClickListener) :
    CenterPopupView(context) {

    override fun onCreate() {
        super.onCreate()

        val io = findViewById<TextView>(R.id.popup_tv_ok)
        // The OK button is the only way this popup reports back.
        io.setOnClickListener(View.OnClickListener {
            dismiss()
            // The consent is saved before premissionOk runs, so code in the callback already sees
            // it; the SDKs start now (unless an earlier consent started them) and, from then on,
            // at every app start (BaseApplication).
            if (!Zsb.savePRIVACY) {
                Zsb.savePRIVACY = true
                SDKUtils.initSdk()
            }
            if (onclick != null) {
                onclick.premissionOk()
            }
        })
    }

    interface OnClickListener {
        fun premissionOk()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.premission_popup
    }

    /**
     * Max width and height are the full window, so the popup's size is capped only by the window
     * itself.
     */
    override fun getMaxWidth(): Int {
        return XPopupUtils.getWindowWidth(context)
    }

    override fun getMaxHeight(): Int {
        return XPopupUtils.getWindowHeight(context)
    }
}
