package com.belvibex.communitylibrary.ui.home.model

import com.belvibex.runtimelibrary.model.CourseSchoolMajorTypeBean

/**
 * 往期直播的科目列表（live/getSubjectIdList）
 */
data class LiveStream(
    val list: ArrayList<CourseSchoolMajorTypeBean>
)
