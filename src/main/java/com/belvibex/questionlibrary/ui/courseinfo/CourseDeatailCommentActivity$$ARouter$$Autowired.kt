/*
 * Implements ARouter's ISyringe to copy route extras into a CourseDeatailCommentActivity. The two
 * serializable beans are cast from the intent and may stay null, while title and url fall back to
 * an empty string. The object passed in must be that activity, or the cast throws.
 */
package com.belvibex.questionlibrary.ui.courseinfo

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.questionlibrary.ui.course.model.VideoListBean
import com.belvibex.questionlibrary.ui.courseinfo.model.CourseVideoDataBean

/**
 * 路由实现类，用于获取路由传过来的参数
 */
class `CourseDeatailCommentActivity$$ARouter$$Autowired`: ISyringe {

    private  var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val target: CourseDeatailCommentActivity = `object` as CourseDeatailCommentActivity
        target.courseVideo = target.intent.getSerializableExtra("courseVideo") as CourseVideoDataBean?
        target.videoListBean = target.intent.getSerializableExtra("videoListBean") as VideoListBean?
        target.title = target.intent.getStringExtra("title") ?: ""
        target.url = target.intent.getStringExtra("url") ?: ""
    }
}
