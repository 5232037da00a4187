/*
 * Implements the community module's ApplicationMethed hook, whose init only logs a fixed message.
 */
package com.belvibex.communitylibrary

import com.belvibex.runtimelibrary.ApplicationMethed
import com.belvibex.runtimelibrary.util.MyLog

class CommunityApplication: ApplicationMethed {
    override fun init() {
        MyLog.Logd("community model application init")
    }

}
