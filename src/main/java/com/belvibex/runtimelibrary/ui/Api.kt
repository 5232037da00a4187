/*
 * Declares the app's HTTP endpoints as a Retrofit interface in which every method returns an
 * RxJava Observable of a BaseResult wrapping the payload type. The paths are relative, so the
 * Retrofit instance that creates this interface supplies the base URL and any shared converters.
 * These Observables are cold: no request is sent until a caller subscribes, and each new
 * subscription sends the request again.
 */
package com.belvibex.runtimelibrary.ui

import com.belvibex.runtimelibrary.common.network.BaseResult
import com.belvibex.runtimelibrary.model.ActivityBean
import com.belvibex.runtimelibrary.model.DownLoadVersionBean
import com.belvibex.runtimelibrary.model.FollwersRow
import com.belvibex.runtimelibrary.model.SelectCourseNew
import com.belvibex.runtimelibrary.model.StatisticsBean
import com.belvibex.runtimelibrary.ui.selectareaorcourse.model.SelectCityDataBean
import com.belvibex.runtimelibrary.ui.web.model.KefuDataBean

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface Api {
    /**
     * 删除留言
     */
    @GET("news/delComment")
    fun delComment(@QueryMap params: Map<String, String>): Observable<BaseResult<String>>

    /**
     * 服务地址
     */
    @POST("my/getServiceAddress")
    fun getServiceAddress(@Query("provinceId") provinceId: Int): Observable<BaseResult<KefuDataBean>>

    /**
     * 删除文章
     */
    @GET("community/deleteArticle?")
    fun deleteArticle(@QueryMap params: Map<String, String>): Observable<BaseResult<String>>

    /***
     * 课程与省份
     */
    @GET("homepage/courseAndProvince")
    fun courseAndProvince(): Observable<BaseResult<ArrayList<SelectCityDataBean>>>

    /***
     * 统计
     */
    @GET("course/getStatistics")
    fun getStatistics(): Observable<BaseResult<StatisticsBean>>


    /***獲取活动
     *
     */
    @GET("activity/getActivity")
    fun getActivity(@QueryMap params: MutableMap<String, String>): Observable<BaseResult<ArrayList<ActivityBean>>>


    /**
     * 游客获取个人信息
     */
    @GET("my/getUserMsgNoLogin")
    fun getUserMsgNoLogin(): Observable<BaseResult<FollwersRow>>

    /**
     * 分享
     */
    @GET("my/share")
    fun share(): Observable<BaseResult<String>>

    /**
     * 服务器版本
     */
    @GET("my/getLatestVersion")
    fun getLatestVersion(@QueryMap map: Map<String, String>): Observable<BaseResult<DownLoadVersionBean>>

    /**
     * 课程列表
     */
    @GET("course/getCourseList")
    fun getCourseList(
        @Query("provinceId") provinceId: Int = 25,
        @Query("kcId") kcId: Int? = null,
        @Query("kcName") kcName: String? = null
    ): Observable<BaseResult<ArrayList<SelectCourseNew>>>

    /**
     * 删除留言
     */
    @GET("community/delComment")
    fun communityDelComment(@QueryMap params: Map<String, String>): Observable<BaseResult<String>>

    /**
     * 上传
     */
    @POST("community/uploading")
    fun uploading(
        @Body body: RequestBody
    ): Observable<BaseResult<ArrayList<String>>>


    /**
     * 获取H5直播地址
     */
    @GET("live/getUrlForH5")
    fun getUrlForH5(): Observable<BaseResult<String>>

    /**
     * Token刷新
     */
    @GET("login/refreshLogin")
    fun refreshLogin(): Observable<BaseResult<String>>
}
