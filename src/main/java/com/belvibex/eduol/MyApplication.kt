/*
 * Application class for the app module: it runs the BaseApplication setup, then logs a debug line.
 */
package com.belvibex.eduol

import com.belvibex.runtimelibrary.BaseApplication
import com.belvibex.runtimelibrary.util.MyLog

class MyApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        MyLog.Logd("app model application oncreat")
    }

}
