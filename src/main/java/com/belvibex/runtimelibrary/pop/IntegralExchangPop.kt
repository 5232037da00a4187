/*
 * A centered popup asks whether to spend exchang credits on a lesson and shows the amount in a
 * highlight colour. Confirming reports 1 to the listener, then dismisses. The close icon dismisses
 * with no callback, so the caller only hears about an accepted exchange.
 */
package com.belvibex.runtimelibrary.pop

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.lxj.xpopup.core.CenterPopupView

class IntegralExchangPop(
    context: Context,
    var exchang: Int,
    private var onItemViewClickListener: OnItemViewClickListener<Int>,
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.pop_integral_exchang
    }

    override fun onCreate() {
        super.onCreate()

        //设置字体颜色
        val sp = SpannableString("确认使用${exchang}学分兑换此课时吗？")
        // The span starts at 4, the length of the fixed four-character prefix, and ends just
        // before 学分. With exchang = 20 the text is 确认使用20学分兑换此课时吗？, so characters 4 to 6, "20",
        // are coloured.
        sp.setSpan(
            ForegroundColorSpan(context.resources.getColor(R.color.text_00B07F)),
            4,
            sp.indexOf("学分"),
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )

        findViewById<TextView>(R.id.tvJifen).text = sp

        val ivClose = findViewById<ImageView>(R.id.ivClose)
        ivClose.setOnClickListener(View.OnClickListener {
            dismiss()
        })

        val ivTrue = findViewById<TextView>(R.id.ivTrue)
        // The listener runs before dismiss, while the popup is still on screen.
        ivTrue.setOnClickListener(View.OnClickListener {
            if (onItemViewClickListener != null) {
                onItemViewClickListener.onItemViewClick(1)
            }
            dismiss()
        })
    }
}
