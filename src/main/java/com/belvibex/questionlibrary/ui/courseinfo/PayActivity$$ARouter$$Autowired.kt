/*
 * Copies the extras from the Intent that launched a PayActivity onto its matching @JvmField
 * fields, so inject must run before onCreate reads them. The serializable extras are cast to the
 * model types, and a missing one leaves the field null.
 */
package com.belvibex.questionlibrary.ui.courseinfo

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.runtimelibrary.model.MyOrderBean
import com.belvibex.runtimelibrary.model.SelectCourseNew

class `PayActivity$$ARouter$$Autowired`:ISyringe {
    private var serializationService:SerializationService? =null

    override fun inject(`object`: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        `object` as PayActivity
        `object`.selectCourseNew = `object`.intent.getSerializableExtra("selectCourseNew") as SelectCourseNew?
        `object`.myOrder = `object`.intent.getSerializableExtra("myOrder") as MyOrderBean?
        `object`.type = `object`.intent.getIntExtra("type", `object`.type)
        `object`.picUrl = `object`.intent.getStringExtra("picUrl")
    }
}
