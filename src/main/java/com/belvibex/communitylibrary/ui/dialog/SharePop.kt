/*
 * A bottom-sheet popup built on XPopup that inflates the share_pop layout, which holds four share
 * entries: tvQQ, tvQQKJ, tvWX and tvWXPYQ.
 */
package com.belvibex.communitylibrary.ui.dialog

import android.content.Context
import android.widget.TextView

import com.belvibex.communitylibrary.R
import com.lxj.xpopup.core.BottomPopupView

class SharePop(context: Context) : BottomPopupView(context) {

    override fun onCreate() {
        super.onCreate()
    }

    override fun getImplLayoutId(): Int {
        //返回自定义弹窗的布局
        return R.layout.share_pop
    }

    /**
     * Finds the four share TextViews and attaches a click listener to each one; it must run after
     * the layout is inflated, because findViewById looks them up in that layout.
     */
    private fun initData() {
        val qq=findViewById<TextView>(R.id.tvQQ)
        val qqKj=findViewById<TextView>(R.id.tvQQKJ)
        val wx= findViewById<TextView>(R.id.tvWX)
        val wxPyq=findViewById<TextView>(R.id.tvWXPYQ)
        qq.setOnClickListener {

        }
        qqKj.setOnClickListener {

        }
        wx.setOnClickListener {

        }
        wxPyq.setOnClickListener {

        }
    }

}
