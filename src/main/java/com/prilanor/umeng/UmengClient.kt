/*
 * Turns share requests into a WeChat ShareAction. The platform selects friends or moments, and a
 * mini-program path selects a mini-program card over a web page. The SDK callback is relayed to
 * the optional OnShareListener with the caller's Platform. The index-based overload funnels into
 * the full one, and opening a mini program is handed to WXPayClient.
 */
package com.prilanor.umeng

import android.app.Activity
import android.app.Application
import com.belvibex.eduol.wxapi.WXPayClient
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMMin
import com.umeng.socialize.media.UMWeb

/**
 * 友盟分享的入口：应用启动时 init 记下 Application；分享网页或小程序卡片到微信好友 / 朋友圈，
 * 以及拉起微信小程序。
 */
object UmengClient {

    /**
     * Used as the user name of every mini-program card.
     */
    private const val MINI_PROGRAM_ID = "YOUR_MINI_PROGRAM_ID"

    private var application: Application? = null

    @JvmStatic
    fun init(application: Application?) {
        this.application = application
    }

    /**
     * 把小程序页面 path 分享到 platformType 对应的平台（0 微信好友，1 朋友圈）。
     */
    @JvmStatic
    fun share(activity: Activity?, platformType: Int, path: String, title: String, content: String) {
        // platformType indexes Platform.values(), so only 0 and 1 work; any other value throws
        // ArrayIndexOutOfBoundsException. The card goes out with no url, thumbnail or listener.
        share(activity, Platform.values()[platformType], title, content, 0, null, path, null)
    }

    /**
     * 有 miniPath 时分享小程序卡片，否则分享网页 url；logo 为缩略图资源（0 为无）。
     */
    @JvmStatic
    fun share(
        activity: Activity?, platform: Platform, title: String?, description: String?, logo: Int,
        url: String?, miniPath: String?, listener: UmengShare.OnShareListener?
    ) {
        // Without an activity nothing is shared and no callback fires.
        if (activity == null) {
            return
        }
        val thumb = if (logo != 0) UMImage(activity, logo) else null
        val action = ShareAction(activity)
            .setPlatform(if (platform == Platform.CIRCLE) SHARE_MEDIA.WEIXIN_CIRCLE else SHARE_MEDIA.WEIXIN)
        if (miniPath != null) {
            // A null url becomes an empty string, and so do a null title and description.
            val min = UMMin(url ?: "")
            min.setPath(miniPath)
            min.setUserName(MINI_PROGRAM_ID)
            min.setTitle(title ?: "")
            min.setDescription(description ?: "")
            thumb?.let { min.setThumb(it) }
            action.withMedia(min)
        } else {
            val web = UMWeb(url ?: "")
            web.setTitle(title ?: "")
            web.setDescription(description ?: "")
            thumb?.let { web.setThumb(it) }
            action.withMedia(web)
        }
        // onStart is ignored. The other three SDK outcomes map one to one onto the listener's
        // methods.
        action.setCallback(object : UMShareListener {
            override fun onStart(media: SHARE_MEDIA) {}

            override fun onResult(media: SHARE_MEDIA) {
                listener?.onSucceed(platform)
            }

            override fun onError(media: SHARE_MEDIA, t: Throwable) {
                listener?.onError(platform, t)
            }

            override fun onCancel(media: SHARE_MEDIA) {
                listener?.onCancel(platform)
            }
        }).share()
    }

    /**
     * 拉起微信小程序的 path 页面（没装微信时只提示）。
     */
    @JvmStatic
    fun showMiniProgram(activity: Activity?, path: String) {
        WXPayClient.showMiniProgram(activity, path)
    }
}
