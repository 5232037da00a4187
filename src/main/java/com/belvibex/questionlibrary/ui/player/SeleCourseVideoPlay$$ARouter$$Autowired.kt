/*
 * Fills the two routed fields of a SeleCourseVideoPlay from its launching intent: the serializable
 * "courseData" extra becomes course and the "url" string extra becomes url. A null target throws
 * at the !! before either field is set.
 */
package com.belvibex.questionlibrary.ui.player

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.questionlibrary.model.CourseDataVideoBean

class `SeleCourseVideoPlay$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as SeleCourseVideoPlay?
        substitute!!.course = substitute.intent.getSerializableExtra("courseData") as CourseDataVideoBean?
        substitute.url = substitute.intent.getStringExtra("url")
    }
}
