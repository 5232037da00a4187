/*
 * ARouter calls inject with the SchoolOrMajorDetailActivity instance. It copies the "type",
 * "collegeInfo" and "majorInfo" intent extras into that activity's public fields, which must
 * happen before the activity's onCreate reads them.
 */
package com.belvibex.communitylibrary.ui.home

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.runtimelibrary.model.CollegeDataBean
import com.belvibex.runtimelibrary.model.MajorInfo

/**
 * ARouter 按类名查找此类，为 SchoolOrMajorDetailActivity 注入跳转参数
 */
class `SchoolOrMajorDetailActivity$$ARouter$$Autowired` : ISyringe{
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val t: SchoolOrMajorDetailActivity<*> = target as SchoolOrMajorDetailActivity<*>
        // If the extra is absent, type keeps its current value, -1 by default.
        t.type = t.intent.getIntExtra("type",t.type)
        // A missing extra yields null, which the nullable cast lets through.
        t.schoolData = t.intent.getSerializableExtra("collegeInfo") as CollegeDataBean?
        t.majorData = t.intent.getSerializableExtra("majorInfo") as MajorInfo?
    }

}
