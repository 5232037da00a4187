/*
 * Copies the type int extra from a BindOrChangephoneNumActivity's intent into its type field. When
 * the extra is absent, the field keeps its current value, -1 by default.
 */
package com.belvibex.userlibrary.ui.setting

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `BindOrChangephoneNumActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val targetT = `object` as BindOrChangephoneNumActivity
        targetT.type = targetT.getIntent().getIntExtra("type", targetT.type)
    }
}
