/*
 * Acts as a module startup hook through ApplicationMethed.init: it turns on the one-key login
 * SDK's debug mode, then initialises the SDK with the application context from Zsb.
 */
package com.belvibex.userloginlibrary

import android.content.Context
import android.util.Log

import com.belvibex.runtimelibrary.ApplicationMethed
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.util.MyLog
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.InitListener

class LoginApplication :ApplicationMethed{
    override fun init() {
        MyLog.Logd("login model application aa")
        OneKeyLoginManager.getInstance().setDebug(true)
        initShanyanSDK(Zsb.applicationContext)
    }


    private fun initShanyanSDK(context: Context) {
        OneKeyLoginManager.getInstance().init(context, "YOUR_SHANYAN_APP_ID", object : InitListener {
            // Only logs the init code and message; nothing else waits on this callback.
            override fun getInitStatus(code: Int, result: String?) {
                Log.e("VVV", "初始化： code==" + code + "   result==" + result)
            }
        })
    }
}
