/*
 * Shows the result screen after a payment attempt: the icon, texts and button labels are chosen by
 * the integer type taken from the launching intent. init draws the screen once and wires three
 * click listeners. Both buttons branch on type again, so the labels set in the first when and the
 * actions in the click handlers must stay matched case by case. The button actions open ARouter
 * routes, post EventBus events, and then finish this activity.
 */
package com.belvibex.questionlibrary.ui.courseinfo

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.belvibex.questionlibrary.R
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.event.GoMianActicityFragmentEvent
import com.belvibex.runtimelibrary.event.GoMyCourseFragmentEvent
import com.belvibex.runtimelibrary.event.OrderEvent

import org.greenrobot.eventbus.EventBus

/**
 * Holds no state beyond type; each view is looked up by id at the moment it is used.
 */
class PayDetailActivity :BaseActivity() {

    //1 支付成功 2 支付异常 3 支付失败
    // filled from the "type" intent extra by PayDetailActivity$$ARouter$$Autowired
    @JvmField
    var type: Int = 0

    /**
     * init must run after setContentView because every view it looks up lives in that layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_detail)
        init()
    }

    private fun init() {
        findViewById<TextView>(R.id.titleTextView).text = "支付详情"
        findViewById<ImageView>(R.id.rightImageView).visibility = View.GONE

        // Type 1 shows both buttons with study wording. Type 2 shows both buttons with pay-again
        // wording. Type 3 hides tvBackCourse, so only tvCourse remains, labelled as back to
        // course. Any other value, including the default 0, leaves the layout's own texts and
        // icon.
        when (type) {
            1 -> {//支付成功
                //立即学习 返回课程
                Glide.with(this).load(R.mipmap.icon_pay_success).into(findViewById<ImageView>(R.id.ivPic))
                findViewById<TextView>(R.id.tvBackCourse).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvCourse).text = "立即学习"
                findViewById<TextView>(R.id.tvBackCourse).text = "返回课程"
                findViewById<TextView>(R.id.tvDetail).text = "恭喜你，本次交易支付成功"
                findViewById<TextView>(R.id.tvName).text = "支付成功"
            }
            2 -> {//支付异常
                //继续支付 返回课程
                Glide.with(this).load(R.mipmap.icon_pay_fail).into(findViewById<ImageView>(R.id.ivPic))
                findViewById<TextView>(R.id.tvBackCourse).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvCourse).text = "继续支付"
                findViewById<TextView>(R.id.tvBackCourse).text = "返回课程"
                findViewById<TextView>(R.id.tvDetail).text = "       支付异常，该订单以为您保留\n到“待支付”订单中，或尝试继续支付"
                findViewById<TextView>(R.id.tvName).text = "支付失败"
            }
            3 -> {//支付失败
                Glide.with(this).load(R.mipmap.icon_pay_fail).into(findViewById<ImageView>(R.id.ivPic))
                //返回课程
                findViewById<TextView>(R.id.tvBackCourse).visibility = View.GONE
                findViewById<TextView>(R.id.tvCourse).text = "返回课程"
                findViewById<TextView>(R.id.tvDetail).text = "       支付异常，该订单以为您保留\n到“待支付”订单中，或尝试继续支付"
                findViewById<TextView>(R.id.tvName).text = "支付失败"
            }
            else -> {

            }
        }

        findViewById<ImageView>(R.id.backImageView).setOnClickListener {
            finish()
        }

        // For tvCourse, type 1 opens the main route and posts GoMyCourseFragmentEvent. Type 2
        // opens the order route and posts OrderEvent(2). Type 3 only closes the screen. Other
        // types do nothing, so the screen stays open.
        findViewById<TextView>(R.id.tvCourse).setOnClickListener {
            when (type) {
                1 -> {//支付成功
                    ARouter.getInstance().build("/applibrary/mainactivity").navigation()
                    EventBus.getDefault().post(GoMyCourseFragmentEvent())
                    finish()
                }
                2 -> {//支付异常
                    ARouter.getInstance().build("/userlibrary/mineorderactivity").navigation()
                    EventBus.getDefault().post(OrderEvent(2))
                    finish()
                }
                3 -> {//支付失败
                    finish()
                }
                else -> {

                }
            }
        }

        // For tvBackCourse, type 1 only closes the screen. Type 2 opens the main route and posts
        // GoMianActicityFragmentEvent(2). Type 3 opens the main route and posts
        // GoMyCourseFragmentEvent.
        findViewById<TextView>(R.id.tvBackCourse).setOnClickListener {
            when (type) {
                1 -> {//支付成功
                    finish()
                }
                2 -> {//支付异常
                    ARouter.getInstance().build("/applibrary/mainactivity").navigation()
                    EventBus.getDefault().post(GoMianActicityFragmentEvent(2))
                    finish()
                }
                3 -> {//支付失败
                    ARouter.getInstance().build("/applibrary/mainactivity").navigation()
                    EventBus.getDefault().post(GoMyCourseFragmentEvent())
                    finish()
                }
                else -> {

                }
            }
        }
    }
}
