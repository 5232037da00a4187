/*
 * Sets up the process: onCreate stores the instance for static access, initializes Zsb, configures
 * ARouter with logging and debug mode when Zsb.isARouterDebug is set, and starts SDKs only when
 * Zsb.savePRIVACY is true.
 */
package com.belvibex.runtimelibrary

import android.content.Context

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.runtimelibrary.util.SDKUtils

import org.litepal.LitePalApplication

open class BaseApplication : LitePalApplication() {
    override fun onCreate() {
        super.onCreate()
        application=this
        Zsb.initialize(this)
        initARouter()

        if (Zsb.savePRIVACY){
            SDKUtils.initSdk()
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }
    private fun initARouter() {
        if (Zsb.isARouterDebug){
            // 打印日志
            ARouter.openLog()
            //开启调试模式
            ARouter.openDebug()
        }

        ARouter.init(application)
    }
    companion object {
        var application :BaseApplication?=null
        /**
         * Throws on the null assertion if called before onCreate has run.
         */
        @JvmStatic
        fun getContext():Context{
            return application!!
        }
    }
}
