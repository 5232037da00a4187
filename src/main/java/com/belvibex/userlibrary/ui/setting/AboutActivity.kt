package com.belvibex.userlibrary.ui.setting

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.util.DeviceInfo
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.TextColorSizeHelper
import com.belvibex.userlibrary.R

import kotlinx.android.synthetic.main.activity_about.*

import java.util.ArrayList

class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        initView()
        initData()
    }

    private fun initView() {
        buttonTextView.text =
            fontContent("《专升本用户协议》", "CopyRight @ 示例科技")

        // A tap anywhere on this text view routes through ARouter to the web view screen, with
        // type 3 as an int extra.
        buttonTextView.setOnClickListener {
            ARouter.getInstance()
                .build("/runtimelibrary/webviewactivity")
                .withInt("type", 3)
                .navigation()
        }
    }

    private fun initData() {
        // The hotline and the version go on separate lines split by a newline, and the version
        // name from DeviceInfo follows a literal v.
        otherInfoTextView.text =  "客服热线：4000000000" + "\n" + "当前版本：v"+ DeviceInfo.getVersionName
        textView1.text = DeviceInfo.getAppName.toString()
    }

    //字体
    private fun fontContent(aa: String, bb: String): SpannableStringBuilder {
        var mSpans: ArrayList<TextColorSizeHelper.SpanInfo> = ArrayList()
        mSpans.add(
            TextColorSizeHelper.SpanInfo(
                aa, -1, Color.parseColor("#FF25282B"), object : ClickableSpan() {
                    override fun onClick(widget: View) {

                    }
                }, false, true
            )
        )

        mSpans.add(
            TextColorSizeHelper.SpanInfo(
                bb,
                -1,
                Color.parseColor("#FF00B07F"),
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        MyLog.Logd("click")
                    }
                },
                false,
                true
            )
        )

        // The full text is aa followed by bb, the same order as the span list, so each SpanInfo's
        // text appears in the joined string.
        return TextColorSizeHelper.getTextSpan(this, aa + bb, mSpans)
    }
}
