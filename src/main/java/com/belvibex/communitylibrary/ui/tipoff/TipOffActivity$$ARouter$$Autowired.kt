/*
 * When ARouter calls inject, this looks up the SerializationService and then copies
 * TipOffActivity's fields from the extras of the intent that launched it.
 */
package com.belvibex.communitylibrary.ui.tipoff

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter finds this injector by its class name
class `TipOffActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = `object` as TipOffActivity
        // The Int extras fall back to the field's current value, so a missing key keeps -1. The
        // String extra has no fallback, so a missing key gives null.
        substitute.articleId = substitute.intent.getIntExtra("articleId", substitute.articleId)
        substitute.commentId = substitute.intent.getStringExtra("commentId")
        substitute.commentType = substitute.intent.getIntExtra("commentType", substitute.commentType)
        substitute.commentarticleType = substitute.intent.getIntExtra("commentarticleType", substitute.commentarticleType)
    }
}
