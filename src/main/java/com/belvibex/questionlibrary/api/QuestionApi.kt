/*
 * Declares the Retrofit endpoints for exam papers, answers, wrong-question and favourite records,
 * question search, courses, videos, comments, orders and payment. Each method maps to a path
 * relative to the Retrofit base URL and returns an RxJava Observable, so no request is sent until
 * something subscribes. Every parameter travels in the query string, even on POST, either as
 * single @Query values or as a whole @QueryMap built by the caller. Every result except
 * getQuestionListByIdsNoLogin is wrapped in BaseResult; that one is parsed straight into
 * TopicRsBean.
 */
package com.belvibex.questionlibrary.api

import com.belvibex.questionlibrary.model.CourseDataVideoBean
import com.belvibex.questionlibrary.model.CourseListDataBean
import com.belvibex.questionlibrary.model.PaperInfoDataBean
import com.belvibex.questionlibrary.model.RecordWorkkDataBean
import com.belvibex.questionlibrary.model.SearchQustionBean
import com.belvibex.questionlibrary.model.UserWorkInfoDataBean
import com.belvibex.questionlibrary.model.WrongQuestionDataBean
import com.belvibex.questionlibrary.ui.copyDoExercise.TopicRsBean
import com.belvibex.questionlibrary.ui.course.model.AliPay
import com.belvibex.questionlibrary.ui.course.model.ExchangeCourse
import com.belvibex.questionlibrary.ui.course.model.MyCourseDataBean
import com.belvibex.questionlibrary.ui.course.model.WXPay
import com.belvibex.questionlibrary.ui.courseinfo.model.CourseCommentBeans
import com.belvibex.questionlibrary.ui.courseinfo.model.CourseCommentDataBean
import com.belvibex.questionlibrary.ui.courseinfo.model.CourseVideoDataBean
import com.belvibex.questionlibrary.ui.question.model.CollectionQuestionListsDataBean
import com.belvibex.questionlibrary.ui.question.model.PostPaperDataBean
import com.belvibex.questionlibrary.ui.question.model.YearQuestionListsDataBean
import com.belvibex.runtimelibrary.common.network.BaseResult
import com.belvibex.runtimelibrary.model.CourseSchoolMajorTypeBean
import com.belvibex.runtimelibrary.model.MyOrderBean
import com.belvibex.runtimelibrary.model.SelectCourseInfo

import io.reactivex.Observable

import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface QuestionApi {
    /**
     * 获取作业答案
     */
    @POST("question/getMyAnswerNoLogin")
    fun getMyAnswerNoLogin(@Query("paperId") paperId: Int): Observable<BaseResult<String>>

    /**
     * 获取用户数据
     */
    @GET("question/getDidByUserIdDataNoLogin")
    fun getDidByUserIdDataNoLogin(@QueryMap params: Map<String, String>): Observable<BaseResult<RecordWorkkDataBean>>


    /**
     * 获取用户数据
     */
    @GET("question/getUserReportCountNotLogin")
    fun getUserReportCountNotLogin(@QueryMap params: Map<String, String>): Observable<BaseResult<UserWorkInfoDataBean>>

    /**
     * 获取用户做过的试卷的信息
     */
    @GET("question/getPaperById")
    fun getPaperById(@QueryMap params: Map<String, String>): Observable<BaseResult<PaperInfoDataBean>>

    /**
     * 获取试卷的试题id与题型
     */
    @GET("question/getPaperQuestionIdTypesForAppNoLogin")
    fun getPaperQuestionIdTypesForAppNoLogin(@QueryMap params: Map<String, String>): Observable<BaseResult<YearQuestionListsDataBean>>

    /**
     * 存储做过的试卷的信息
     */
    @POST("question/saveSubmitFroAppPaperNoLogin")
    fun saveSubmitFroAppPaperNoLogin(@QueryMap(encoded = true) params: Map<String, String>): Observable<BaseResult<PostPaperDataBean>>


    /**
     * Posts its map to question/saveUserCorrectionNotLogin as query parameters, with no declared
     * request body. The reply is a BaseResult whose payload is a plain String, so the caller gets
     * no structured data back from this call.
     */
    @POST("question/saveUserCorrectionNotLogin")
    fun saveUserCorrectionNotLogin(
        @QueryMap params: Map<String, String>
    ): Observable<BaseResult<String>>
    /**
     * 获取错题记录信息
     */
    @GET("question/getWrongDataNotLogin")
    fun getWrongDataNotLogin(@QueryMap params: Map<String, String>): Observable<BaseResult<ArrayList<WrongQuestionDataBean>>>

    /**
     * 删除收藏错题记录信息
     */
    @DELETE("question/delUserWrongCollectionNotLogin")
    fun delUserWrongCollectionNotLogin(@QueryMap params: Map<String, String>): Observable<BaseResult<String>>

    /**
     * Searches questions: the caller's map goes out as query parameters of a GET. The reply
     * carries an ArrayList of SearchQustionBean, the type SearchQuestionRecyclerViewAdapter
     * renders row by row. The Kotlin name getQuestionByTitle differs from the path
     * searchQuestionLib, so searching the code for the path will not turn up this method's name.
     */
    @GET("question/searchQuestionLib")
    fun getQuestionByTitle(
        @QueryMap
        params: Map<String, String>
    ): Observable<BaseResult<ArrayList<SearchQustionBean>>>

    /**
     * 获取试题收藏列表
     */
    @GET("question/getQuestionCollectionListNotLogin")
    fun getQuestionCollectionListNotLogin(@QueryMap params: Map<String, String>): Observable<BaseResult<ArrayList<CollectionQuestionListsDataBean>>>

    /**
     * 根据id获取试题列表
     */
    @GET("question/getQuestionListByIdsNoLogin")
    fun getQuestionListByIdsNoLogin(@QueryMap params: Map<String, String>): Observable<TopicRsBean>

    /**
     * 获取用户课包
     */
    @POST("course/getUserCourse")
    fun getUserCourse_course(): Observable<BaseResult<ArrayList<MyCourseDataBean>>>

    /**
     * 激活课程
     */
    @POST("course/exchangeCourse")
    fun exchangeCourse(@QueryMap(encoded = true) map: Map<String, String>): Observable<BaseResult<String>>

    /**
     * 获取课程列表
     */
    @POST("course/searchCourseNoLogin")
    fun searchCourseNoLogin(@Query("provinceId") provinceId: Int): Observable<BaseResult<String>>

    /**
     * 课程信息
     */
    @POST("course/getCatalog")
    fun getCatalog(@QueryMap params: Map<String, String>): Observable<BaseResult<ArrayList<CourseSchoolMajorTypeBean>>>

    /**
     * 获取课程视频
     */
    @POST("course/getCourseVideos")
    fun getCourseVideos(@QueryMap map: Map<String, String>): Observable<BaseResult<ArrayList<CourseVideoDataBean>>>

    /**
     * 获取课程信息
     */
    @GET("course/getCourseInfo")
    fun getCourseInfo(@QueryMap map: Map<String, String>): Observable<BaseResult<SelectCourseInfo>>

    /**
     * 新增下单记录接口
     */
    @POST("orderInfo/saveOrder")
    fun saveOrder(@QueryMap map: HashMap<String, String>): Observable<BaseResult<MyOrderBean>>

    /**
     * 调用微信生成支付单号
     */
    @POST("wxPay/wxJsApiPay")
    fun wxPay(@QueryMap map: HashMap<String, String>): Observable<BaseResult<WXPay>>

    /**
     * 调用支付宝生成支付单号
     */
    @POST("aliPay/aliAppPay")
    fun aliPay(@QueryMap map: HashMap<String, String>): Observable<BaseResult<AliPay>>

    /**
     * 取消收藏试题
     */
    @GET("question/delQuestionCollectionNotLogin")
    fun delQuestionCollectionNotLogin(@QueryMap map: Map<String, String>): Observable<BaseResult<String>>

    /**
     * 收藏试题
     */
    @GET("question/saveQuestionCollectionNotLogin")
    fun saveQuestionCollectionNotLogin(@QueryMap map: Map<String, String>): Observable<BaseResult<String>>

    /**
     * 获取课程视频标题
     */
    @POST("course/getCatalogVideo")
    fun getCatalogVideo(@QueryMap params: Map<String, String>): Observable<BaseResult<ArrayList<CourseDataVideoBean>>>

    /**
     * 视频评论点赞
     */
    @POST("course/addCommentLikeCount")
    fun addCommentLikeCount(@QueryMap map: Map<String, String>): Observable<BaseResult<String>>

    /**
     * 添加视频评论
     */
    @POST("course/addComment")
    fun addComment(@QueryMap map: Map<String, String>): Observable<BaseResult<String>>

    /**
     * 获取视频评论
     */
    @POST("course/getCourseCommentNoLogin")
    fun getCourseCommentNoLogin(
        @QueryMap map: Map<String, String>
    ): Observable<BaseResult<CourseCommentDataBean>>

    /**
     * 获取课程评论
     */
    @GET("course/getCourseComment")
    fun getCourseComment(@Query("itemsId") itemsId: Int): Observable<BaseResult<CourseCommentBeans>>
    /**
     * 兑换课程/视频
     */
    @POST("course/exchangeItem")
    fun exchangeItem(
        @Query("config") config: String, // 套餐课程所选的专业课id，逗号分隔
        @Query("creditPrice") creditPrice: Int, // 课程/视频对应的学贝价格
        @Query("provinceId") provinceId: Int? = null, // 省份id
        @Query("exchangeWay") exchangeWay: Int = 1, // 1=单一课程，2=套餐课程
        @Query("id") id: Int, // 课程id
        @Query("kcName") kcName: String, // 课程/视频名称
        @Query("state") state: Int, // 1=课程，2=视频
        @Query("price") price: Int, // 课程/视频对应的实际购买价格
        @Query("validDay") validDay: Int // 课程/视频有效期天数
    ): Observable<BaseResult<String>>

    /**
     * 兑换课程视频
     */
    @POST("course/exchangeVideo")
    fun exchangeVideo(@QueryMap map: Map<String, String>): Observable<BaseResult<String>>

    /**
     * 视频开始结束时间
     */
    @POST("course/setVideoTiming")
    fun setVideoTiming(): Observable<BaseResult<String>>

    /**
     * Two overloads of setVideoTiming share the path course/setVideoTiming: the one above sends no
     * parameters, and this one adds videoId to the query string. Kotlin picks the overload by
     * argument count, and both hit the same path. getCourseVideos is overloaded the same way: the
     * map form parses CourseVideoDataBean items, while the form with itemsId, materiaProperId,
     * provinceId and subCourseId parses CourseListDataBean items from the same path, so the result
     * type depends on which overload is called. saveUserVideoWatchRecord and
     * saveUserVideoWatchRecordOne also share a path and differ only in whether their map is
     * pre-encoded.
     */
    @POST("course/setVideoTiming")
    fun setVideoTiming(@Query("videoId") videoId: Int): Observable<BaseResult<String>>

    /**
     * 记录视频播放的进度
     */
    @POST("course/saveUserVideoWatchRecord")
    fun saveUserVideoWatchRecord(@QueryMap map: Map<String, String>): Observable<BaseResult<String>>
    /**
     * 记录视频播放的进度
     */
    @POST("course/saveUserVideoWatchRecord")
    fun saveUserVideoWatchRecordOne(@QueryMap(encoded = true) map: Map<String, String>): Observable<BaseResult<String>>

    /**
     * 记录视频播放的进度
     */
    @POST("course/saveUserVideoWatchRecords")
    fun saveUserVideoWatchRecords(@QueryMap map: Map<String, String>): Observable<BaseResult<String>>

    /**
     * 获取子课程列表
     */
    @POST("course/getVideoSubCourseListByItemsId")
    fun getVideoSubCourseListByItemsId(@QueryMap map: Map<String, String>): Observable<BaseResult<ArrayList<CourseListDataBean>>>

    /**
     * 获取子课程列表
     */
    @POST("course/getCourseVideos")
    fun getCourseVideos(
        @Query("itemsId") itemsId: Int,
        @Query("materiaProperId") materiaProperId: String,
        @Query("provinceId") provinceId: Int,
        @Query("subCourseId") subCourseId: Int
    ): Observable<BaseResult<ArrayList<CourseListDataBean>>>

    /**
     * 获取用户购买的视频
     */
    @POST("course/getUserVideo")
    fun getUserVideo(): Observable<BaseResult<ArrayList<ExchangeCourse>>>

}
