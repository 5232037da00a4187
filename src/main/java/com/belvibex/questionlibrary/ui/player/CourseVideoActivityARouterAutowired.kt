/*
 * Copies intent extras into the @JvmField fields of CourseVideoActivity through ARouter's ISyringe
 * injection, and must run before onCreate reads type and cacheDataList.
 */
package com.belvibex.questionlibrary.ui.player

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.questionlibrary.ui.course.model.MyCourseLocalDataBean
import com.belvibex.runtimelibrary.ui.download.model.VideoInfo
import com.belvibex.runtimelibrary.ui.download.model.VideoRecordBean

class `CourseVideoActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)

        val substitute = target as CourseVideoActivity

        // "lastVideoPlayerRecord" fills videoRecordBean. A missing serializable extra yields null,
        // so cacheDataList loses its empty default, while type keeps its current value -1 when
        // absent.
        substitute.selectCourseData = substitute.intent.getSerializableExtra("selectCourseData") as MyCourseLocalDataBean?
        substitute.cacheDataList = substitute.intent.getSerializableExtra("cacheDataList") as ArrayList<VideoInfo>?
        substitute.videoRecordBean = substitute.intent.getSerializableExtra("lastVideoPlayerRecord") as VideoRecordBean?
        substitute.type = substitute.intent.getIntExtra("type", substitute.type)
    }
}
