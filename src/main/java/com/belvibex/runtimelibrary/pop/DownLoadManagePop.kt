/*
 * Full-window XPopup prompt showing a DownLoadVersionBean's version and content with a checkbox
 * and two buttons. The checkbox state is mirrored into isChecked. Cancel dismisses and, if the box
 * is ticked, sets the shared Zsb.UpDown flag to true. Download dismisses and reports 0 to onClick.
 */
package com.belvibex.runtimelibrary.pop

import android.content.Context
import android.widget.CheckBox
import android.widget.TextView
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.model.DownLoadVersionBean
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.util.XPopupUtils

class DownLoadManagePop(context: Context, var data: DownLoadVersionBean,var onClick: OnItemViewClickListener<Int>) :CenterPopupView(context){
    override fun getImplLayoutId(): Int {
        return R.layout.pop_dpwnload_manage
    }

    /**
     * Starts false, so cancelling without ticking leaves Zsb.UpDown unchanged; it is never set
     * back to false here.
     */
    private  var isChecked=false

    /**
     * Max width and height equal the window size, so the dialog may grow to fill the screen.
     */
    override fun getMaxWidth(): Int {
        return  XPopupUtils.getWindowWidth(context);
    }

    override fun getMaxHeight(): Int {
        return XPopupUtils.getWindowHeight(context);
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tvNameNum).text=data.version
        findViewById<TextView>(R.id.tvContent).text=data.content
        findViewById<CheckBox>(R.id.cbButtom).setOnCheckedChangeListener { buttonView, isChecked ->
            this.isChecked=isChecked
        }
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
            if (isChecked){
                Zsb.UpDown = isChecked
            }
        }
        findViewById<TextView>(R.id.tvDownLoad).setOnClickListener {
            dismiss()
            onClick?.onItemViewClick(0)
        }
    }
}
