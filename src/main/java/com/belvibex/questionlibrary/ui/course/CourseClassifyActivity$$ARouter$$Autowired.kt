/*
 * Fills the target activity's data field from its launch intent. inject casts the target to
 * CourseClassifyActivity and reads the "courseData" serializable extra, after fetching a
 * SerializationService from ARouter.
 */
package com.belvibex.questionlibrary.ui.course

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.questionlibrary.ui.course.model.MyCourseDataBean

class `CourseClassifyActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        this.serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        // The target must be a CourseClassifyActivity; any other object makes this cast throw
        // ClassCastException.
        val courseClassifyActivity = target as CourseClassifyActivity
        // A missing extra leaves data null, and an extra of another type throws
        // ClassCastException.
        courseClassifyActivity.data = courseClassifyActivity.getIntent()
            .getSerializableExtra("courseData") as MyCourseDataBean?
    }
}
