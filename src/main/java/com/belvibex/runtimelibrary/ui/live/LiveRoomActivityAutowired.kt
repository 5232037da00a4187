/*
 * Copies the mToken, title, teacherName and teacherPic string extras from the launch intent into
 * the same-named public fields of LiveRoomActivity, through ARouter's ISyringe inject hook.
 */
package com.belvibex.runtimelibrary.ui.live

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `LiveRoomActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        // The cast throws for any other type. A missing extra leaves its field null.
        val substitute = `object` as LiveRoomActivity

        substitute.mToken = substitute.intent.getStringExtra("mToken")

        substitute.title = substitute.intent.getStringExtra("title")

        substitute.teacherName = substitute.intent.getStringExtra("teacherName")

        substitute.teacherPic = substitute.intent.getStringExtra("teacherPic")
    }
}
