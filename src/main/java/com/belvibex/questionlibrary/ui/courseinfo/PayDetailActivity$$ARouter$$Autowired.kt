/*
 * Copies the "type" int extra from the launching intent into PayDetailActivity.type. inject casts
 * its argument, so any other object makes it throw.
 */
package com.belvibex.questionlibrary.ui.courseinfo

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `PayDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = `object` as PayDetailActivity
        // Passing the current value as the default leaves type unchanged (0 unless set earlier)
        // when the extra is absent.
        substitute.type = substitute.intent.getIntExtra("type", substitute.type)
    }
}
