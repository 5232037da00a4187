/*
 * Copies the "totleCredit" int extra from the activity's Intent into
 * ExChangeCenterActivity.totleCredit. If the extra is absent, the field keeps its current value.
 */
package com.belvibex.userlibrary.ui.task

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `ExChangeCenterActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws ClassCastException unless the target is an ExChangeCenterActivity.
        val substitute = `object` as ExChangeCenterActivity
        substitute.totleCredit = substitute.getIntent().getIntExtra("totleCredit", substitute.totleCredit)
    }
}
