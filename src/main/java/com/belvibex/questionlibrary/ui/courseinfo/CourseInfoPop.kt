/*
 * Shows a centered popup whose image, message and button label depend on type: 1 puts creditPrice
 * into the message, 2 shows a fixed message, and any other value keeps the layout's own image and
 * text. The close image only dismisses. The button passes type to onItemViewClickListener and then
 * dismisses, so the caller decides what each type's action does.
 */
package com.belvibex.questionlibrary.ui.courseinfo

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.belvibex.questionlibrary.R
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.lxj.xpopup.core.CenterPopupView

class CourseInfoPop(context: Context, val type: Int,val creditPrice : String,val onItemViewClickListener: OnItemViewClickListener<Int>)
    : CenterPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.course_info_pop
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.closeImageView).setOnClickListener { dismiss() }
        if(type == 1){
            Glide.with(context).load(R.mipmap.icon_course_exchang_play_fail).into(findViewById(R.id.contentImageView))
            val textView = findViewById<TextView>(R.id.contentTextView)
            textView.text = "您确定使用" + creditPrice + "学分兑换此课程吗？"
            val buttonTextView = findViewById<TextView>(R.id.buttonTextView)
            buttonTextView.text = "立即兑换"
        }else if(type == 2){
            Glide.with(context).load(R.mipmap.course_score_less).into(findViewById(R.id.contentImageView))
            val textView = findViewById<TextView>(R.id.contentTextView)
            textView.text = "您当前学分不足兑换此课程\n快去赚取学分吧"
            val buttonTextView = findViewById<TextView>(R.id.buttonTextView)
            buttonTextView.text = "去赚学分"
        }
        // Bound for every type, including values other than 1 and 2, so the listener receives
        // whatever type the popup was built with.
        findViewById<TextView>(R.id.buttonTextView).setOnClickListener { onItemViewClickListener.onItemViewClick(type);dismiss() }
    }
}
