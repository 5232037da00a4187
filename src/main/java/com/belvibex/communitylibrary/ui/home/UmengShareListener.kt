/*
 * Receives the result of a share. On success it reports the share to the server through
 * HomeApi.shareToPro and, once the server answers, shows the increased share count on the detail
 * screen. Error and cancel are only logged.
 */
package com.belvibex.communitylibrary.ui.home

import android.widget.TextView

import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.util.MyLog
import com.google.gson.Gson
import com.prilanor.umeng.Platform
import com.prilanor.umeng.UmengShare

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class UmengShareListener(
    private val detailActivity: HomeDetailActivity,
    private val id: Int,
    private val num: Int
) : UmengShare.OnShareListener {
    override fun onSucceed(platform: Platform?) {
        MyLog.Logd("分享 onSucceed")
        // The server is told only after the platform reports success, so cancelled or failed
        // shares are not counted.
        ServiceCreator.create(HomeApi::class.java)
            .shareToPro(id)
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("shareToPro is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("shareToPro is onSubscribe")
                }

                override fun onNext(t: String) {
                    MyLog.Logd("shareToPro onNext is ${Gson().toJson(t)}")
                    // The count comes from num given at construction, not from the label, so with
                    // num 5 the label shows 6.
                    val i = num + 1
                    detailActivity.findViewById<TextView>(R.id.shareTextView).text =
                        i.toString()
                }

                // A failed report leaves the label at its old count.
                override fun onError(e: Throwable) {
                    MyLog.Logd("shareToPro onError is ${Gson().toJson(e)}")
                }
            })
    }

    override fun onError(platform: Platform?, t: Throwable?) {
        MyLog.Logd("分享 onError")
    }

    override fun onCancel(platform: Platform?) {
        MyLog.Logd("分享 onCancel")
    }
}
