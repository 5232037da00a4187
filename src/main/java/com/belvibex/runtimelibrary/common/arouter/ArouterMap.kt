/*
 * Collects page path strings in one place as compile-time constants. Six prefix constants name the
 * modules. Every page constant is a string template that joins one prefix with a lowercase page
 * segment, giving two-level paths such as "/userlibrary/settingactivity". Pages are grouped under
 * comments that name the prefix they use.
 */
package com.belvibex.runtimelibrary.common.arouter

/**
 * The class has no members besides its companion object, so values are read as ArouterMap.NAME
 * without creating an instance.
 */
class ArouterMap {
    /**
     * Every value here is const, so Kotlin inlines the string at each use site and allows it in
     * annotation arguments. A changed value therefore reaches only the modules that are recompiled
     * against it.
     */
    companion object {

    //common
    const val APP_LIBRARY_NAME = "/applibrary"
    /**
     * Runtime pages below, from the players to the live room, append their segment to this prefix;
     * for example, FULL_PLAYER_ACTIVITY resolves to "/runtimelibrary/fullplayeractivity".
     */
    const val RUN_TIME_LIBRARY_NAME = "/runtimelibrary"
    /**
     * Community pages, including the school, major, topic, issue and tip-off pages, build on this
     * prefix.
     */
    const val COMMUNITY_LIBRARY_NAME = "/communitylibrary"
    /**
     * User-center pages such as settings, orders, credits and tasks resolve under this prefix.
     */
    const val USER_LIBRARY_NAME = "/userlibrary"
    /**
     * Exam, question-list and course pages, including the payment and video ones, resolve under
     * this prefix.
     */
    const val QUESTION_LIBRARY_NAME = "/questionlibrary"
    /**
     * Only the two login paths at the end use this prefix. It differs from USER_LIBRARY_NAME, so
     * login pages and user pages get separate first segments.
     */
    const val USERLOGIN_LIBRARY_NAME = "/userloginlibrary"

    //app
    const val MAIN_ACTIVITY = "$APP_LIBRARY_NAME/mainactivity"
    /**
     * Resolves to "/applibrary/searchactivity". The template adds no separator, so each page
     * segment must start with its own slash.
     */
    const val SEARCH_ACTIVITY = "$APP_LIBRARY_NAME/searchactivity"
    const val SEARCH_RESULT_ACTIVITY = "$APP_LIBRARY_NAME/seachresultactivity"

    //community
    const val HOME_MORE_ACTIVITY = "$COMMUNITY_LIBRARY_NAME/homemoreactivity"
    /**
     * The community home pages share this prefix; the detail and web detail paths below differ
     * only in their final segment.
     */
    const val HOME_INFORMATION_MORE_ACTIVITY = "$COMMUNITY_LIBRARY_NAME/homeinformationmoreactivity"
    const val HOME_LIVE_MORE_ACTIVITY = "$COMMUNITY_LIBRARY_NAME/homelivemoreactivity"
    const val HOME_DETAILA_CTIVITY = "$COMMUNITY_LIBRARY_NAME/homedetailactivity"
    const val HOME_WEB_DETAILA_CTIVITY = "$COMMUNITY_LIBRARY_NAME/homewebdetailactivity"
    //院校列表
    const val SCHOOL_LIST_ACTIVITY = "$COMMUNITY_LIBRARY_NAME/schoollistactivity"
    //专业列表
    const val MAJOR_LIST_ACTIVITY = "$COMMUNITY_LIBRARY_NAME/majorlistactivity"
    //专业详情
    const val MAJOR_DETAIL_ACTIVITY = "$COMMUNITY_LIBRARY_NAME/majordetailactivity"

    //院校或专业详情
    const val SCHOOL_OR_MAJOR_DETAIL_ACTIVITY = "$COMMUNITY_LIBRARY_NAME/schoolormajordetailactivity"

    //话题列表
    const val TOPIC_ACTIVITY = "$COMMUNITY_LIBRARY_NAME/topicactivity"

    //问答广场发布
    const val ISSUE_ACTIVITY = "$COMMUNITY_LIBRARY_NAME/issueactivity"

    //举报
    const val TIP_OFF_ACTIVITY = "$COMMUNITY_LIBRARY_NAME/tipoffactivity"

    //runtime
    //播放页
    const val FULL_PLAYER_ACTIVITY = "$RUN_TIME_LIBRARY_NAME/fullplayeractivity"

    //图片或者视频选择页
    const val PICTURE_OR_VIDEO_ACTIVITY = "$RUN_TIME_LIBRARY_NAME/pictureorvideoactivity"

    //城市选择页
  const val SELECT_CITY_ACTIVITY = "$RUN_TIME_LIBRARY_NAME/selectcityactivity"

    //webview
    const val WEBVIEW_ACTIVITY = "$RUN_TIME_LIBRARY_NAME/webviewactivity"

    //video-cache
    const val VIDEO_CACHE_ACTIVITY = "$RUN_TIME_LIBRARY_NAME/videocacheactivity"

    //video-cache-progress
    const val VIDEO_CACHE_PROGRESS_ACTIVITY = "$RUN_TIME_LIBRARY_NAME/videocacheprogressactivity"

    /**
     * This path sits under the runtime prefix, separate from the full player path.
     */
    const val SIMPLEPLAYER_ACTIVITY = "$RUN_TIME_LIBRARY_NAME/simpleplayeractivity"

    //选择课程
    const val SELECT_COURSE_ACTIVITY = "$RUN_TIME_LIBRARY_NAME/selectcourseactivity"

    //直播间
    const val LIVEROOMACTIVITY = "$RUN_TIME_LIBRARY_NAME/liveroomactivity"

    //question
    //考试页
    const val EXAMINATION_ACTIVITY = "$QUESTION_LIBRARY_NAME/examinationactivity"
    //题单列表
    const val QUESTION_LISTS_ACTIVITY = "$QUESTION_LIBRARY_NAME/questionlistsactivity"
    //使用模式
    const val EXAMTYPE_ACTIVITY = "$QUESTION_LIBRARY_NAME/examtypeactivity"

    //课程详情
    const val COURSE_DETAIL_ACTIVITY = "$QUESTION_LIBRARY_NAME/coursedetailactivity"

    //课程详情
    const val COURSE_DETAIL_ACTIVITY_NEW = "$QUESTION_LIBRARY_NAME/coursedetailactivitynew"

    //课程视频详情
    const val COURSE_VIDEO_DETAIL_ACTIVITY = "$QUESTION_LIBRARY_NAME/coursevideodetailactivity"

    //选择课程视频播放
    const val SELECTE_COURSEVIDEOPLAY = "$QUESTION_LIBRARY_NAME/selecoursevideoplay"

    //课程分类页
    const val COURSE_CLASSIFY_ACTIVITY = "$QUESTION_LIBRARY_NAME/courseclassifyactivity"

    //课程详情支付页
    const val COURSE_PAY_DETAIL_ACTIVITY = "$QUESTION_LIBRARY_NAME/paydetailactivity"

    //课程订单支付页
    const val COURSE_ORDER_PAY_ACTIVITY = "$QUESTION_LIBRARY_NAME/payactivity"

    //课程视频播放页
    const val COURSE_VIDEO_ACTIVITY = "$QUESTION_LIBRARY_NAME/coursevideoactivity"

    //课程资料页
    const val COURSE_INFO_ACTIVITY = "$QUESTION_LIBRARY_NAME/courseinfoactivity"

    //课程评论页
    const val COURSE_DETAIL_COMMENT_ACTIVITY = "$QUESTION_LIBRARY_NAME/coursedetailcommentactivity"

    //课程直播页
    const val COURSE_DETAIL_PLAYER_ACTIVITY = "$QUESTION_LIBRARY_NAME/coursedetailplayeractivity"

    //user
    //设置页
    const val SETTING_ACTIVITY = "$USER_LIBRARY_NAME/settingactivity"

    //个人页
    const val USER_ACTIVITY = "$USER_LIBRARY_NAME/useractivity"

    //个人资料页
    const val USER_INFO_ACTIVITY = "$USER_LIBRARY_NAME/userinfoactivity"

    //绑定换绑页
    const val BIND_OR_CHANGE_PHONENUM_ACTIVITY = "$USER_LIBRARY_NAME/bindorchangephonenumactivity"

    //关注页
    const val FOLLOW_OR_FOLLWERS_ACTIVITY = "$USER_LIBRARY_NAME/followorfollwersactivity"

    //签到页
    const val SINGIN_ACTIVITY = "$USER_LIBRARY_NAME/singinactivity"

    //作品草稿箱
    const val DRAFT_ACTIVITY = "$USER_LIBRARY_NAME/draftactivity"

    //收藏点赞作品草稿箱
    const val DRAFT_ACTIVITY_NEW = "$USER_LIBRARY_NAME/draftactivitynew"

    //核销页
    const val WRITEOFF_ACTIVITY = "$USER_LIBRARY_NAME/writeoffactivity"

    //我的订单
    const val USER_MINE_ORDER_ACTIVITY = "$USER_LIBRARY_NAME/mineorderactivity"

    //账号安全，退出登录
    const val ACCOUNT_SAFE_ACTIVITY = "$USER_LIBRARY_NAME/accountsafeactivity"

    //关于页
    const val ABOUT_ACTIVITY = "$USER_LIBRARY_NAME/aboutactivity"

    //学分明细
    const val CREDITS_SUBSIDIARY_ACTIVITY =  "$USER_LIBRARY_NAME/creditssubsidiaryactivity"

    //兑换中心
    const val EXCHANGE_CENTER_ACTIVITY = "$USER_LIBRARY_NAME/exchangecenteractivity"

    //新任务中心
    const val TASK_ACTIVITY_NEW = "$USER_LIBRARY_NAME/taskactivitynew"

    //任务中心
    const val TASK_ACTIVITY = "$USER_LIBRARY_NAME/taskactivity"

    //新任务详情
    const val TASK_STATE_ACTIVITY = "$USER_LIBRARY_NAME/taskstateactivity"

    //常见问题反馈
    const val FEEDBACK_ACTIVITY = "$USER_LIBRARY_NAME/feedbackactivity"

    //login
    const val LOGIN_ACTIVITY = "$USERLOGIN_LIBRARY_NAME/loginactivity"

    //PHONE_LOGIN_ACTIVITY
    const val PHONE_LOGIN_ACTIVITY = "$USERLOGIN_LIBRARY_NAME/phoneloginactivity"
    }
}
