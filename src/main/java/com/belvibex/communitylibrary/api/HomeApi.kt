/*
 * Declares the Retrofit endpoints for the home page, college and major search, news, Q&A,
 * community forum and live-stream features, each returning an RxJava Observable of BaseResult
 * around a typed payload. The interface only describes requests: a Retrofit proxy turns each call
 * into an Observable that sends the request once subscribed. getCollegeList, getNews and
 * selectArticle are overloaded, so the same path can be queried with different parameter sets. The
 * community/attentionPOST path is reached both by the page-and-rows selectArticle overload and by
 * attentionPOST with a caller-built map. For QueryMap methods, the caller chooses every key name.
 */
package com.belvibex.communitylibrary.api

import com.belvibex.communitylibrary.ui.community.model.TopicDataBean
import com.belvibex.communitylibrary.ui.home.model.BannerDataBean
import com.belvibex.communitylibrary.ui.home.model.Comment
import com.belvibex.communitylibrary.ui.home.model.HomeConsultDataBean
import com.belvibex.communitylibrary.ui.home.model.HomeConsultInfoDataBean
import com.belvibex.communitylibrary.ui.home.model.HomeQuestionDataBean
import com.belvibex.communitylibrary.ui.home.model.HotMajorDataBean
import com.belvibex.communitylibrary.ui.home.model.JgDataBean
import com.belvibex.communitylibrary.ui.home.model.LiveBanner
import com.belvibex.communitylibrary.ui.home.model.LiveStream
import com.belvibex.communitylibrary.ui.home.model.LiveStreaming
import com.belvibex.runtimelibrary.common.network.BaseResult
import com.belvibex.runtimelibrary.model.CollegeListDataBean
import com.belvibex.runtimelibrary.model.CommunityListDataBean
import com.belvibex.runtimelibrary.model.MajorInfos
import com.belvibex.runtimelibrary.model.MajorListDataBean
import com.belvibex.runtimelibrary.model.SeachMajorType
import com.belvibex.runtimelibrary.model.SeachSchoolMajorBean

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Kotlin default values are filled in only for Kotlin callers. A getCollegeList call passing just
 * page therefore gets provinceId 25 and rows 100. Nullable Query parameters left null are dropped
 * by Retrofit rather than sent empty, so that call sends only provinceId, page and rows;
 * getLiveLogin's nickname is dropped the same way. Every POST method except uploading carries its
 * fields in the URL query string. Where QueryMap is encoded = true, values go out unchanged, so
 * callers must percent-encode them first.
 */
interface HomeApi {
    /**
     * 首页轮播图
     */
    @GET("homepage/getRotation")
    fun getRotation(@QueryMap map: Map<String, String>): Observable<BaseResult<ArrayList<BannerDataBean>>>

    /**
     * 搜索学校列表
     */
    @GET("homepage/college/getCollegeList")
    fun getCollegeList(
        @Query("provinceId") provinceId: Int = 25,
        @Query("page") page: Int,
        @Query("rows") rows: Int = 100,
        @Query("majorId") majorId: Int? = null,
        @Query("collegeName") collegeName: String? = null,
        @Query("collegeTypeIds") collegeTypeIds: String? = null
    ): Observable<BaseResult<CollegeListDataBean>>

    /**
     * 按专业筛选学校列表
     */
    @GET("homepage/college/getCollegeList")
    fun getCollegeList(
        @Query("provinceId") provinceId: Int,
        @Query("page") page: Int,
        @Query("rows") rows: Int,
        @Query("majorId") majorId: Int
    ): Observable<BaseResult<CollegeListDataBean>>

    /**
     * 专业列表
     */
    @GET("homepage/major/getMajorList")
    fun getMajorList(
        @Query("provinceId") provinceId: Int,
        @Query("page") page: Int = 1,
        @Query("rows") rows: Int = 10,
        @Query("collegeId") collegeId: Int? = null,
        @Query("majorName") majorName: String? = null,
        @Query("subclassId") subclassId: Int? = null
    ): Observable<BaseResult<MajorListDataBean>>

    /**
     * 专业详情
     */
    @GET("homepage/major/getMajorInfo")
    fun getMajorInfo(
        @Query("majorId") majorId: Int,
        @Query("provinceId") provinceId: Int
    ): Observable<BaseResult<MajorInfos>>

    /**
     * 搜索院校类型分类
     */
    @GET("homepage/college/getCollegeTypeList")
    fun getCollegeTypeList(): Observable<BaseResult<SeachSchoolMajorBean>>

    /**
     * 搜索专业类型分类
     */
    @GET("homepage/major/getSubclassTypeList")
    fun getSubclassTypeList() : Observable<BaseResult<SeachMajorType>>

    /**
     * 热门搜索
     */
    @GET("homepage/major/getSubclassList")
    fun getSubclassList(): Observable<BaseResult<ArrayList<HotMajorDataBean>>>

    /**
     * 模糊搜索专业名
     */
    @GET("homepage/major/fuzzyMajorName")
    fun searchMajor(@Query("majorName") majorName: String): Observable<BaseResult<ArrayList<String>>>

    /**
     * 模糊搜索学校名
     */
    @GET("homepage/college/fuzzyCollegeName")
    fun searchSchool(@Query("collegeName") collegeName: String): Observable<BaseResult<ArrayList<String>>>

    /**
     * 问答列表
     */
    @GET("problem/getProblems")
    fun getProblems(@QueryMap map: Map<String, String>): Observable<BaseResult<HomeQuestionDataBean>>
    /**
     * 资讯列表
     */
    @GET("news/getNews")
    fun getNews(@QueryMap map: Map<String, String>): Observable<BaseResult<HomeConsultDataBean>>

    /**
     * 分享资讯信息
     */
    @GET("news/shareToNews")
    fun shareToNews(@Query("id") id: Int): Observable<BaseResult<String>>

    /**
     * 分享问答信息
     */
    @GET("problem/shareToPro")
    fun shareToPro(@Query("id") id: Int): Observable<BaseResult<String>>

    /**
     * 模糊搜索资讯信息
     */
    @GET("news/getNews")
    fun getNews(@Query("newsTitle") newsTitle: String,
                @Query("page") page: Int,
                @Query("provinceId") provinceId: Int,
                @Query("rows") rows: Int): Observable<BaseResult<HomeConsultDataBean>>

    /**
     * 资讯详情
     */
    @GET("news/getNewsInfo")
    fun getNewsInfo(@QueryMap map: Map<String, String>): Observable<BaseResult<HomeConsultInfoDataBean>>

    /**
     * 问答详情
     */
    @GET("problem/getProInfo")
    fun getProInfo(@QueryMap map: Map<String, String>): Observable<BaseResult<HomeConsultInfoDataBean>>
    /**
     * 问答评论点赞添评论
     */
    @GET("problem/clickNewsComment")
    fun problemclickNewsComment(@QueryMap map: Map<String, String>): Observable<BaseResult<String>>

    /**
     * 问答发布评论
     */
    @POST("problem/commentToNews")
    fun problemcommentToNews(@QueryMap(encoded = true) map: Map<String, String>): Observable<BaseResult<Comment>>

    /**
     * 资讯评论点赞添评论
     */
    @GET("news/clickNewsComment")
    fun clickNewsComment(@QueryMap map: Map<String, String>): Observable<BaseResult<String>>

    /**
     * 鉴定机构地区数据
     */
    @GET("homepage/getJgArea")
    fun getJgArea(@Query("provinceId") provinceId: Int) : Observable<BaseResult<ArrayList<JgDataBean>>>

    /**
     * 问答评论详情
     */
    @GET("problem/CommentInfo")
    fun questionCommentInfo(@QueryMap map: Map<String, String>) : Observable<BaseResult<HomeConsultInfoDataBean>>

    /**
     * 资讯评论列表
     */
    @GET("news/CommentInfo")
    fun consultCommentInfo(@Query("page") page: Int,
                           @Query("rows") rows: Int,
                           @Query("commentId") commentId: String): Observable<BaseResult<HomeConsultInfoDataBean>>

    /**
     * 热门话题
     */
    @GET("community/hotTopic")
    fun hotTopic(@Query("provinceId") provinceId: Int): Observable<BaseResult<ArrayList<TopicDataBean>>>

    /**
     * 所有话题
     */
    @GET("community/allTopic")
    fun allTopic(): Observable<BaseResult<ArrayList<TopicDataBean>>>

    /**
     * 筛选文章
     */
    @GET("community/selectArticle")
    fun selectArticle(@Query("topicId") topicId: Int,
                      @Query("isWinnow") isWinnow: Boolean,
                      @Query("provinceId") provinceId: Int,
                      @Query("page") page: Int,
                      @Query("rows") rows: Int): Observable<BaseResult<CommunityListDataBean>>

    /**
     * 搜索
     */
    @GET("community/selectArticle")
    fun selectArticle(@Query("articleTitle") articleTitle: String,
                      @Query("isWinnow") isWinnow: Boolean,
                      @Query("provinceId") provinceId: Int,
                      @Query("page") page: Int,
                      @Query("rows") rows: Int): Observable<BaseResult<CommunityListDataBean>>

    /**
     * 所有文章
     */
    @GET("community/selectArticle")
    fun selectArticle(@Query("isWinnow") isWinnow: Boolean,
                      @Query("provinceId") provinceId: Int,
                      @Query("page") page: Int,
                      @Query("rows") rows: Int): Observable<BaseResult<CommunityListDataBean>>

    /**
     * 关注文章列表
     */
    @GET("community/attentionPOST")
    fun selectArticle(@Query("page") page: Int,
                      @Query("rows") rows: Int): Observable<BaseResult<CommunityListDataBean>>

    /**
     * 论坛搜索联想
     */
    @GET("community/selectHot")
    fun selectHot(@QueryMap map: Map<String, String>): Observable<BaseResult<ArrayList<String>>>

    /**
     * 论坛文章详情
     */
    @GET("community/getPostInfo")
    fun getPostInfo(@QueryMap map: Map<String, String>): Observable<BaseResult<HomeConsultInfoDataBean>>
    /**
     * 动态评论详情
     */
    @GET("community/CommentInfo")
    fun communityCommentInfo(@QueryMap map: Map<String, String>): Observable<BaseResult<HomeConsultInfoDataBean>>

    /**
     * 文章点赞
     */
    @GET("community/clickUpToPost")
    fun clickUpToPost(@QueryMap map: Map<String, String>): Observable<BaseResult<String>>

    /**
     * 分享文章
     */
    @GET("community/shareToPost")
    fun shareToPost(@Query("postId") postId: Int): Observable<BaseResult<String>>

    /**
     * 关注用户
     */
    @GET("community/attentionUser")
    fun attentionUser(@QueryMap map: Map<String, String>): Observable<BaseResult<String>>

    /**
     * 关注文章列表
     */
    @GET("community/attentionPOST")
    fun attentionPOST(@QueryMap map: Map<String, String>): Observable<BaseResult<CommunityListDataBean>>


    /**
     * 文章评论点赞添加评论
     */
    @GET("community/clickPostComment")
    fun clickPostComment(@QueryMap map: Map<String, String>): Observable<BaseResult<String>>

    /**
     * 动态详情文章发布评论
     */
    @POST("community/commentToPost")
    fun commentToPost(@QueryMap(encoded = true) map: Map<String, String>): Observable<BaseResult<Comment>>

    /**
     * 资讯发布评论
     */
    @POST("news/commentToNews")
    fun commentToNews(@QueryMap(encoded = true) map: Map<String, String>): Observable<BaseResult<Comment>>

    /**
     * 举报列表
     */
    @GET("community/reportList")
    fun reportList(): Observable<BaseResult<CommunityListDataBean>>
    /**
     * 创建动态
     */
    @POST("community/toPost")
    fun toPost(@QueryMap(encoded = true) map: Map<String, String>): Observable<BaseResult<String>>

    /**
     * 上传图片
     */
    @POST("community/uploading")
    fun uploading(
        @Body body: RequestBody
    ): Observable<BaseResult<ArrayList<String>>>

    /**
     * 资讯点赞
     */
    @GET("news/clickUpToNews")
    fun clickUpToNews(@QueryMap map: Map<String, String>): Observable<BaseResult<String>>

    /**
     * 论坛动态举报评论
     */
    @POST("community/reportComment")
    fun reportComment(@QueryMap(encoded = true) map: Map<String, String>): Observable<BaseResult<String>>

    /**
     * 论坛动态举报文章
     */
    @POST("community/reportPost")
    fun reportPost(@QueryMap(encoded = true) map: Map<String, String>): Observable<BaseResult<String>>
    /**
     * 看直播列表
     */
    @GET("live/getLiveList?")
    fun getLiveList(@QueryMap map: Map<String, String>): Observable<BaseResult<LiveBanner>>
    /**
     * 获取课程id
     */
    @GET("live/getSubjectIdList?")
    fun getSubjectIdList(@QueryMap map: Map<String, String>): Observable<BaseResult<LiveStream>>

    /**
     * 往期直播列表
     */
    @GET("live/getPastLiveList?")
    fun getPastLiveList(@QueryMap map: Map<String, String>): Observable<BaseResult<LiveStreaming>>

    /**
     * 跳转直播1
     */
    @GET("live/getLiveAddress?")
    fun getLiveAddress(@Query("roomId") roomId: String): Observable<BaseResult<String>>

    /**
     * 兑换直播
     */
    @POST("live/exchangeLive?")
    fun exchangeLive(@QueryMap map: Map<String, String>): Observable<BaseResult<String>>

    /**
     * 增加订单记录
     */
    @GET("live/addOrderRecord?")
    fun addOrderRecord(@QueryMap map: Map<String, String>): Observable<BaseResult<String>>

    /**
     * 直播登录
     */
    @GET("live/mobile/login.php?")
    fun getLiveLogin(@Query("id") roomId: String,
                     @Query("nickname") nickname: String? = null,
                     @Query("password") password: String = "123456",
                     @Query("mode") mode: String = "1"): Observable<BaseResult<String>>


    /**
     * 点赞问答
     */
    @GET("problem/clickUpToPro")
    fun clickUpToPro(@QueryMap map: Map<String, String>): Observable<BaseResult<String>>


}
