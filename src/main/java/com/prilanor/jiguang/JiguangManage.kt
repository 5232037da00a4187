/*
 * Wraps JPush setup: initJiguan stores the Application and starts JPush in debug mode, and
 * setAlias reuses that stored context.
 */
package com.prilanor.jiguang

import android.app.Application
import android.util.Log
import cn.jpush.android.api.JPushInterface

class JiguangManage {
    companion object{
        private lateinit var application:Application

        fun initJiguan(baseApplication:Application){
            application = baseApplication
            JPushInterface.setDebugMode(true)
            JPushInterface.init(application)
            Log.d("lyll","initJiguan")
        }

        /**
         * Call initJiguan first, or reading the lateinit application throws.
         */
        fun setAlias(name:String){
            JPushInterface.setAlias(application,1,name)
        }
    }

}
