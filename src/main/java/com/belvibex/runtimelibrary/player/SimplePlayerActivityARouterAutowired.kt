/*
 * ARouter injector for SimplePlayerActivity. inject casts its argument to SimplePlayerActivity and
 * copies the "title" and "url" intent extras into its public fields. A missing extra overwrites
 * the empty-string default with null.
 */
package com.belvibex.runtimelibrary.player

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SimplePlayerActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute: SimplePlayerActivity = `object` as SimplePlayerActivity
        substitute.title = substitute.getIntent().getStringExtra("title")
        substitute.url = substitute.getIntent().getStringExtra("url")
    }
}
