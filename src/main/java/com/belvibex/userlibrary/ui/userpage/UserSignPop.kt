package com.belvibex.userlibrary.ui.userpage

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import com.belvibex.runtimelibrary.event.TaskEvent
import com.belvibex.userlibrary.R
import com.lxj.xpopup.core.CenterPopupView

import org.greenrobot.eventbus.EventBus

/**
 * Centred check-in popup; num is shown as the credits earned.
 */
class UserSignPop(context: Context,num:String) : CenterPopupView(context) {
    var num=""
    init {
        this.num=num
    }
    override fun getImplLayoutId(): Int {
        return  R.layout.user_sign_pop
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tvOK).setOnClickListener {
            // TaskEvent(1) is posted before dismissing, so subscribers are notified only when OK
            // is tapped.
            EventBus.getDefault().post(TaskEvent(1))
            this.dismiss()
        }

        val str = "恭喜签到成功你获得"+ this.num +"学分"
        val value = SpannableString(str)
        // The colour span runs from index 9 up to but not including the first "学", which covers
        // num. If num itself contained "学", the span would end early.
        value.setSpan(
            ForegroundColorSpan(
                context.resources
                    .getColor(R.color.text_00B07F)
            ),
            9,
            str.indexOf("学"),
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        findViewById<TextView>(R.id.tvJiFen).setText(value)
        findViewById<TextView>(R.id.tvJiFen2).text="+"+this.num

    }
}
