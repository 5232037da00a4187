/*
 * Copies three navigation extras from the launching Intent of CourseVideoDetailActivity into its
 * same-named fields. Each Serializable is cast back to its model or list type.
 */
package com.belvibex.questionlibrary.ui.courseinfo;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.belvibex.questionlibrary.ui.course.model.MyCourseDataBean;
import com.belvibex.runtimelibrary.ui.download.model.VideoInfo;
import com.belvibex.runtimelibrary.ui.download.model.VideoRecordBean;

import java.util.ArrayList;

public class CourseVideoDetailActivity$$ARouter$$Autowired implements ISyringe {

    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        CourseVideoDetailActivity substitute = (CourseVideoDetailActivity) target;
        substitute.myCourseDataBean = (MyCourseDataBean) substitute.getIntent().getSerializableExtra("myCourseDataBean");
        substitute.lastVideoPlayerRecord = (VideoRecordBean) substitute.getIntent().getSerializableExtra("lastVideoPlayerRecord");
        // An absent extra assigns null and replaces the activity's empty default list. onCreate
        // treats a null cacheDataList as the online catalogue case.
        substitute.cacheDataList = (ArrayList<VideoInfo>) substitute.getIntent().getSerializableExtra("cacheDataList");
    }
}
