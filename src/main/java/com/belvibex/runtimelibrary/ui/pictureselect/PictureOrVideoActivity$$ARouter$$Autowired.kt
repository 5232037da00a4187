/*
 * Copies the "type" and "maxSelect" int extras from a PictureOrVideoActivity's intent into its
 * fields, and each field keeps its current value when its extra is missing.
 */
package com.belvibex.runtimelibrary.ui.pictureselect

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `PictureOrVideoActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        // The cast throws if inject is given any other kind of object.
        val substitute = `object` as PictureOrVideoActivity
        substitute.type = substitute.getIntent()
            .getIntExtra("type", substitute.type)
        substitute.maxSelect = substitute.getIntent()
            .getIntExtra("maxSelect", substitute.maxSelect)
    }
}
