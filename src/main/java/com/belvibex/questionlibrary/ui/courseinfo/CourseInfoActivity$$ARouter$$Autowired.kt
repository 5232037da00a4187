/*
 * Reads the selectCourseCourse extra into the activity's field. A missing extra leaves the field
 * null, and an extra of another type fails the cast with ClassCastException.
 */
package com.belvibex.questionlibrary.ui.courseinfo

import com.alibaba.android.arouter.facade.template.ISyringe
import com.belvibex.questionlibrary.ui.course.model.SelectCourseCourse

/**
 * 路由实现类，取出路由传来的 selectCourseCourse
 */
class `CourseInfoActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(`object`: Any?) {
        val substitute = `object` as CourseInfoActivity
        substitute.selectCourseCourse =
            substitute.intent.getSerializableExtra("selectCourseCourse") as SelectCourseCourse?
    }
}
