/*
 * Centered XPopup expiry notice. With typeMore true it shows day in tvDay and content in tvTextOne
 * in one color. With false it hides tvDay, shows fixed text about several courses expiring and
 * asking for early renewal, zeroes tvTextOne's margins and uses another color. The checkbox value
 * is held in ispop and saved to Zsb.saveCoursePop only when tvZhiDao is tapped.
 */
package com.belvibex.runtimelibrary.pop

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.Zsb
import com.lxj.xpopup.core.CenterPopupView

/**
 * 到期通知弹窗
 */
class InformExpirePop(context: Context,var day:Int,var content:String,var typeMore:Boolean):CenterPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.pop_inform_expire
    }
    private  var ispop=false
    override fun onCreate() {
        super.onCreate()
         // lp is the view's own params object, so setMargins changes it in both branches;
         // reassigning it in the else branch makes the view apply the change on layout.
         val lp=findViewById<TextView>(R.id.tvTextOne).layoutParams as ConstraintLayout.LayoutParams
        lp.setMargins(0,0,0,0)
        if (typeMore){
            findViewById<TextView>(R.id.tvDay).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tvTextOne).setTextColor(context.resources.getColor(R.color.text_333333))
            // day is converted to a String because passing the Int to setText would be treated as
            // a string resource id.
            findViewById<TextView>(R.id.tvDay).setText(day.toString())
            findViewById<TextView>(R.id.tvTextOne).setText(content)
        }else{
            findViewById<TextView>(R.id.tvDay).visibility=View.GONE
            findViewById<TextView>(R.id.tvTextOne).setText("多门课程快到期了")
            findViewById<TextView>(R.id.tvTextS).setText("请提前续期")
            findViewById<TextView>(R.id.tvTextOne).layoutParams=lp
            findViewById<TextView>(R.id.tvTextOne).marqueeRepeatLimit
            findViewById<TextView>(R.id.tvTextOne).setTextColor(context.resources.getColor(R.color.text_FF440D))
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { dismiss() }
        // Closing through ivClose saves nothing; tvZhiDao writes ispop, which is false unless
        // ticked, overwriting any earlier saved value.
        findViewById<TextView>(R.id.tvZhiDao).setOnClickListener {
            Zsb.saveCoursePop = ispop
            dismiss()
        }
        findViewById<CheckBox>(R.id.selectCheckBox).setOnCheckedChangeListener { buttonView, isChecked ->
            ispop=isChecked
        }
    }
}
