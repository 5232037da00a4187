package com.belvibex.communitylibrary.ui.home

import android.widget.TextView

import com.belvibex.runtimelibrary.model.CommunityListItemDataBean
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.showToastOnUiThread
import com.google.gson.Gson

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Handles the follow response: each emitted value flips the item's follow state and updates the
 * label; errors are only logged, leaving the label unchanged.
 */
class AttentionSubscriber(
    private val communityListItemDataBean: CommunityListItemDataBean,
    private val tvisAttention: TextView
) : Observer<String> {
    override fun onComplete() {
        MyLog.Logd("attentionUser is onComplete")
    }

    override fun onSubscribe(d: Disposable) {
        MyLog.Logd("attentionUser is onSubscribe")
    }

    override fun onNext(t: String) {
        MyLog.Logd("attentionUser onNext is ${Gson().toJson(t)}")
        // The server toggles the follow, so the flag flips and the toast and label follow it.
        communityListItemDataBean.isAttention = !communityListItemDataBean.isAttention
        if (communityListItemDataBean.isAttention) {
            showToastOnUiThread("关注成功")
            tvisAttention.text = "已关注"
        } else {
            showToastOnUiThread("取消关注成功")
            tvisAttention.text = "关注"
        }
    }

    override fun onError(e: Throwable) {
        MyLog.Logd("attentionUser onError is ${Gson().toJson(e)}")
    }
}
