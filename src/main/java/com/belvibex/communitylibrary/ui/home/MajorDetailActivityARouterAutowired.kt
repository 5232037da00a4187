/*
 * Copies the launch intent's extras into MajorDetailActivity's public fields; inject casts its
 * target and throws ClassCastException for any other type.
 */
package com.belvibex.communitylibrary.ui.home

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.runtimelibrary.model.CollegeDataBean
import com.belvibex.runtimelibrary.model.MajorInfo

/**
 * Copies the route extras into MajorDetailActivity; ARouter finds this class by its name.
 */
class `MajorDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as MajorDetailActivity<*>

        // A missing "type" extra keeps the field's current value, -1 by default.
        substitute.type = substitute.intent.getIntExtra("type",substitute.type)

        // An absent extra sets the field to null, and an extra of another class throws
        // ClassCastException.
        substitute.schoolData = substitute.intent.getSerializableExtra("collegeInfo") as CollegeDataBean?
        substitute.majorData = substitute.intent.getSerializableExtra("majorInfo") as MajorInfo?


    }
}
