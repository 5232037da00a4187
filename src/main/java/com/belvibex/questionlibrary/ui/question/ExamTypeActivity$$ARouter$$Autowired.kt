/*
 * Fills ExamTypeActivity's data field from the intent's serializable "data" extra when inject is
 * called. The extra must be a QuestionListLocalDataBean, or the cast throws.
 */
package com.belvibex.questionlibrary.ui.question

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.questionlibrary.ui.question.model.QuestionListLocalDataBean

class `ExamTypeActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Only ExamTypeActivity instances pass this cast.
        var substitute = `object` as ExamTypeActivity
        substitute.data = substitute.intent.getSerializableExtra("data") as QuestionListLocalDataBean
    }
}
