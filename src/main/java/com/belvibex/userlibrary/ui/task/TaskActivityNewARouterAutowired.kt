/*
 * Copies the integer extra todayCredit from the target TaskActivityNew's intent into its
 * todayCredit field.
 */
package com.belvibex.userlibrary.ui.task

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * ARouter 参数注入：从 Intent 中读取 todayCredit
 */
class `TaskActivityNew$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as TaskActivityNew
        // The field's current value is the fallback, so a missing extra leaves todayCredit
        // unchanged, which is normally 0.
        substitute.todayCredit = substitute.intent.getIntExtra("todayCredit", substitute.todayCredit)
    }
}
