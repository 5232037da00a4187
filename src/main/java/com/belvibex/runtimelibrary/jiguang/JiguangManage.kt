/*
 * Wraps the JPush SDK in static calls. initJiguan stores the Application and starts JPush.
 * setAlias and getRegistrationID reuse that stored Application, so initJiguan must run before
 * either of them.
 */
package com.belvibex.runtimelibrary.jiguang

import android.app.Application
import android.util.Log

import cn.jpush.android.api.JPushInterface

class JiguangManage {

    companion object {
        /**
         * Stays unset until initJiguan runs, and reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var application: Application
        fun initJiguan(baseApplication: Application) {
            application=baseApplication
            JPushInterface.setDebugMode(true) // 设置开启日志,发布时请关闭日志
            JPushInterface.init(application)     // 初始化 JPush
            Log.d("lyll", "initJiguan")
        }
        // 设置Alias别名
        fun setAlias(name:String) {
            JPushInterface.setAlias(application,1,name)
        }

        // 获取RegistrationID
         fun getRegistrationID():String {
             return JPushInterface.getRegistrationID(application)
        }

    }


}
