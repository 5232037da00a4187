/*
 * Builder gathers the title, description, logo, URL, mini-program path and listener. show() opens
 * a MenuDialog with a WeChat friends row, plus a Moments row when showCircle is true. The tapped
 * row's index picks a Platform from the same list, and every field goes to UmengClient.share. The
 * setm* methods write the same fields as their plain counterparts, so both constructors share one
 * path; only the platform list differs.
 */
package com.belvibex.runtimelibrary.util.dialog

import android.app.Activity
import android.content.Context
import androidx.annotation.DrawableRes
import com.prilanor.umeng.Platform
import com.prilanor.umeng.UmengClient
import com.prilanor.umeng.UmengShare

/**
 * 底部分享菜单：选微信好友或朋友圈后交给 UmengClient 分享。
 * Builder(context) 分享网页（setShareUrl）或小程序（setShareMinipath）；
 * Builder(context, false) 分享小程序卡片（setm* 系列），小程序卡片不能发朋友圈。
 */
class ShareDialog {

    class Builder @JvmOverloads constructor(private val context: Context?, private val showCircle: Boolean = true) {
        private var title: String? = null
        private var description: String? = null
        /**
         * Stays 0 until setShareLogo is called.
         */
        private var logo = 0
        private var url: String? = null
        private var miniPath: String? = null
        private var listener: UmengShare.OnShareListener? = null

        fun setShareTitle(title: String?) = apply { this.title = title }

        fun setShareDescription(description: String?) = apply { this.description = description }

        fun setShareLogo(@DrawableRes logo: Int) = apply { this.logo = logo }

        fun setShareUrl(url: String?) = apply { this.url = url }

        /** 以网页链接分享（不带小程序路径）。 */
        fun setShareUrl() = apply { this.miniPath = null }

        fun setShareMinipath(path: String?) = apply { this.miniPath = path }

        fun setmShareTitle(title: String?) = setShareTitle(title)

        fun setmShareDescription(description: String?) = setShareDescription(description)

        /** 小程序卡片的图片类型：卡片的图总用 setShareLogo 给的图，类型不影响分享。 */
        @Suppress("UNUSED_PARAMETER")
        fun setmPictureType(type: Int) = this

        fun setmShareMinipath(path: String?) = setShareMinipath(path)

        fun setListener(listener: UmengShare.OnShareListener?) = apply { this.listener = listener }

        fun show(): BaseDialog {
            // Labels are mapped from this list in the same order, so the row position indexes it:
            // with showCircle, position 1 is Platform.CIRCLE.
            val platforms = if (showCircle) listOf(Platform.WECHAT, Platform.CIRCLE) else listOf(Platform.WECHAT)
            return MenuDialog.Builder(context)
                .setList(platforms.map { if (it == Platform.CIRCLE) "朋友圈" else "微信好友" })
                .setListener(object : MenuDialog.OnListener<String> {
                    override fun onSelected(dialog: BaseDialog, position: Int, data: String) {
                        // The fields are read when a row is tapped, not when show is called.
                        UmengClient.share(
                            context as? Activity, platforms[position], title, description, logo, url, miniPath, listener
                        )
                    }

                    // Cancelling shares nothing; MenuDialog has already dismissed the dialog.
                    override fun onCancel(dialog: BaseDialog) {}
                })
                .show()
        }
    }
}
