/*
 * Fills the public fields of CourseDetailePlayerActivity from the Intent's extras, one extra per
 * field name, through ARouter's ISyringe inject call.
 */
package com.belvibex.questionlibrary.ui.courseinfo

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.questionlibrary.ui.course.model.VideoListBean
import com.belvibex.questionlibrary.ui.courseinfo.model.CourseVideoDataBean

class `CourseDetailePlayerActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java)
        // The cast fails if target is a different class; an extra that is absent gives null in the
        // matching field.
        val substitute = target as CourseDetailePlayerActivity

        substitute.courseVideo = substitute.intent.getSerializableExtra("courseVideo") as CourseVideoDataBean?
        substitute.videoListBean = substitute.intent.getSerializableExtra("videoListBean") as VideoListBean?

        substitute.title = substitute.intent.getStringExtra("title")

        substitute.url = substitute.intent.getStringExtra("url")

    }
}
