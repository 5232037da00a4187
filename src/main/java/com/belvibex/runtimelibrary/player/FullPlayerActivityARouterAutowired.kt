/*
 * ARouter injector for FullPlayerActivity. inject casts its argument to FullPlayerActivity and
 * copies the "title" and "url" string extras of that activity's intent into its public fields. An
 * absent extra replaces the empty-string default with null.
 */
package com.belvibex.runtimelibrary.player

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `FullPlayerActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        // Passing any other type fails here with ClassCastException.
        val substitute: FullPlayerActivity = `object` as FullPlayerActivity
        substitute.title = substitute.getIntent().getStringExtra("title")
        substitute.url = substitute.getIntent().getStringExtra("url")
    }
}
