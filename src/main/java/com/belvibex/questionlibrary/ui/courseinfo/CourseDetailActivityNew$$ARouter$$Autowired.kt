/*
 * Fills a CourseDetailActivityNew from its launching intent: inject casts the object to that
 * activity, stores the course extra in selectCourseCourse and reads typeCredits, keeping the
 * field's current value when that extra is absent.
 */
package com.belvibex.questionlibrary.ui.courseinfo

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.runtimelibrary.model.SelectCourseNew

class `CourseDetailActivityNew$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        serializationService =
                ARouter.getInstance().navigation(SerializationService::class.java)
        val target: CourseDetailActivityNew = `object` as CourseDetailActivityNew
        // A missing extra gives null; an extra of another type makes the cast throw.
        target.selectCourseCourse =
                target.intent.getSerializableExtra("selectCourseCourse") as SelectCourseNew?
        target.typeCredits = target.intent.getIntExtra("typeCredits", target.typeCredits)
    }
}
