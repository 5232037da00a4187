package com.prilanor.umeng

import android.app.Application

/**
 * 友盟分享的入口：应用启动时 init 记下 Application，分享时用它。
 */
object UmengClient {

    private var application: Application? = null

    @JvmStatic
    fun init(application: Application?) {
        this.application = application
    }
}
