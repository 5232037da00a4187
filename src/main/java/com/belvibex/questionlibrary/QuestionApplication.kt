/*
 * Module start-up hook that logs a message and prepares ACacheUtils with the shared application
 * context.
 */
package com.belvibex.questionlibrary

import com.belvibex.runtimelibrary.ApplicationMethed
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.util.ACacheUtils
import com.belvibex.runtimelibrary.util.MyLog

class QuestionApplication : ApplicationMethed {
    override fun init() {
        MyLog.Logd("question model application init")
        ACacheUtils.init(Zsb.applicationContext)

    }
}
