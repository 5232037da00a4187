/*
 * Copies the "type" intent extra into QuestionListsActivity.type and keeps the field's current
 * value when the extra is missing.
 */
package com.belvibex.questionlibrary.ui.question

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `QuestionListsActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(o: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws if inject receives anything other than a QuestionListsActivity.
        val substitute = o as QuestionListsActivity
        // Injects the "type" extra, keeping the current value when absent
        substitute.type = substitute.intent.getIntExtra("type", substitute.type)
    }
}
