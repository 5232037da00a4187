/*
 * Declares the Retrofit endpoints the user module calls for account actions, task and sign-in
 * rewards, follows and fans, drafts, uploads, addresses and orders. Each method maps to one
 * relative path on the Retrofit base URL and returns an RxJava Observable of BaseResult wrapping
 * the declared payload type. Parameters travel in the URL query string through @Query or
 * @QueryMap, even on POST; only the picture upload sends a body. No request is made until the
 * returned Observable is subscribed.
 */
package com.belvibex.userlibrary.api

import com.belvibex.runtimelibrary.common.network.BaseResult
import com.belvibex.runtimelibrary.model.CourseSchoolMajorTypeBean
import com.belvibex.runtimelibrary.model.FollwersDataBean
import com.belvibex.runtimelibrary.model.FollwersRow
import com.belvibex.runtimelibrary.model.MyOrderBean
import com.belvibex.runtimelibrary.model.SelectCourseNew
import com.belvibex.userlibrary.model.AddressBean
import com.belvibex.userlibrary.model.CityDataBean
import com.belvibex.userlibrary.model.UserSignDataBean
import com.belvibex.userlibrary.ui.draftandsent.model.DraftDataBean
import com.belvibex.userlibrary.ui.task.model.CreditsSubsidiaryBean
import com.belvibex.userlibrary.ui.task.model.SignDay
import com.belvibex.userlibrary.ui.task.model.TaskDataBean
import com.belvibex.userlibrary.ui.task.model.TaskListDataBean

import io.reactivex.Observable

import java.util.ArrayList
import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface UserApi {

    //获取个人分享的所有课程
    @GET("course/getCourseListByCourseId?")
    fun getCourseListByCourseId(
        @QueryMap params: HashMap<String, Any>
    ): Observable<BaseResult<ArrayList<SelectCourseNew>>>


    //获取证书列表
    @GET("course/getCertificateList")
    fun getCertificateList(
    ): Observable<BaseResult<ArrayList<CourseSchoolMajorTypeBean>>>

    //发送验证码
    @POST("my/sendAppCodeNoLogin")
    fun sendAppCodeNoLogin(
        @QueryMap params: HashMap<String, String>
    ): Observable<BaseResult<String>>

    /**
     * 用户绑定微信
     */
    @POST("my/bindingWx")
    fun bindingWx(): Observable<BaseResult<String>>

    /**
     * The same path is declared again below with a list result. The method a caller picks decides
     * whether the response data is read as one TaskDataBean or as a list, so the server payload
     * must match the shape of the method used.
     */
    @GET("my/getUserTask")
    fun getNewUserTask(

    ): Observable<BaseResult<TaskDataBean>>

    /**
     * Shares its path with getNewUserTask and differs only in the declared data type. Check both
     * methods when this endpoint's payload changes.
     */
    @GET("my/getUserTask")
    fun getUserTask(
    ): Observable<BaseResult<ArrayList<TaskListDataBean>>>

    /**
     * Each map entry becomes one query parameter. For example, a map holding "a" to "1" yields
     * my/getFollowMsg?a=1.
     */
    @GET("my/getFollowMsg")
    fun getFollowMsg(
        @QueryMap params: HashMap<String, String>
    ): Observable<BaseResult<FollwersDataBean>>

    /**
     * Same request and result shape as getFollowMsg; only the path differs.
     */
    @GET("my/getFansMsg")
    fun getFansMsg(
        @QueryMap params: HashMap<String, String>
    ): Observable<BaseResult<FollwersDataBean>>

    /**
     * Reads drafts. The matching write is upDraftData at the end of this interface.
     */
    @GET("my/getDraftData")
    fun getDraftData(
        @QueryMap params: HashMap<String, String>
    ): Observable<BaseResult<DraftDataBean>>

    @POST("my/receiveIntegral")
    fun receiveIntegral(
        @QueryMap params: HashMap<String, String>
    ): Observable<BaseResult<String>>

    /**
     * 取消账号
     */
    @POST("my/cancelAccount")
    fun cancelAccount(
        @QueryMap params: HashMap<String, String>
    ): Observable<BaseResult<String>>

    /**
     * The only call with a request body. The caller supplies a fully built RequestBody, including
     * its content type. The result is a list of strings.
     */
    @POST("my/uploadPicture")
    fun uploadPicture(
        @Body body: RequestBody
    ): Observable<BaseResult<ArrayList<String>>>

    //首次登录
    @POST("my/firstLogin")
    fun firstLogin(
        @Query("taskId") taskId: Int
    ): Observable<BaseResult<String>>

    //完善个人信息
    @POST("my/personalData")
    fun personalData(
        @Query("taskId") taskId: Int
    ): Observable<BaseResult<String>>

    //首次发布
    @POST("my/firstRelease")
    fun firstRelease(
        @Query("taskId") taskId: Int
    ): Observable<BaseResult<String>>

    //首次评论
    @POST("my/firstComment")
    fun firstComment(
        @Query("taskId") taskId: Int
    ): Observable<BaseResult<String>>

    //发起提问
    @POST("my/makeQuestion")
    fun makeQuestion(
        @Query("taskId") taskId: Int
    ): Observable<BaseResult<String>>

    //首次关注
    @POST("my/firstFollow")
    fun firstFollow(
        @Query("taskId") taskId: Int
    ): Observable<BaseResult<String>>

    /**
     * The Kotlin name differs from the path updateUserInfo. The path is what the server receives.
     */
    @POST("my/updateUserInfo")
    fun updateUser(
        @QueryMap params: HashMap<String, String>
    ): Observable<BaseResult<String>>

    /**
     * Takes no parameters and returns the whole AddressBean list in one response.
     */
    @GET("my/getProvince")
    fun getProvince(

    ): Observable<BaseResult<ArrayList<AddressBean>>>


    //每日登录
    @POST("my/everyDayLogin")
    fun everyDayLogin(
        @Query("taskId") taskId: Int
    ): Observable<BaseResult<String>>

    //每日推送签到
    @POST("my/everyDaySignin")
    fun everyDaySignin(
        @Query("taskId") taskId: Int
    ): Observable<BaseResult<String>>

    //签到
    @POST("my/userSignIn")
    fun userSignIn(
       ): Observable<BaseResult<Int>>

    /**
     * Like my/getUserTask, this path is declared twice. Here the data is read as one
     * UserSignDataBean; getUserSignInOne reads it as a list of SignDay.
     */
    @GET("my/getUserSignIn")
    fun getUserSignIn(
    ): Observable<BaseResult<UserSignDataBean>>

    /**
     * Second view of my/getUserSignIn. Use it only where the response data is an array.
     */
    @GET("my/getUserSignIn")
    fun getUserSignInOne(
    ): Observable<BaseResult<ArrayList<SignDay>>>

    //获取用户信息
    @GET("my/getUserMsgNoLogin")
    fun getUserMsgNoLogin(
    ): Observable<BaseResult<FollwersRow>>

    //获取城市
    @GET("province/getCityList")
    fun getCityList(
    ): Observable<BaseResult<ArrayList<CityDataBean>>>

    //退出登录接口
    @POST("my/outLogin")
    fun outLogin(

    ): Observable<BaseResult<String>>

    //关注用户
    @GET("community/attentionUser")
    fun attentionUser(
        @QueryMap params: Map<String, String>
    ): Observable<BaseResult<String>>

    //我的订单列表
    @POST("orderInfo/getMyOrder")
    fun getMyOrder(
        @QueryMap params: HashMap<String, String>
    ): Observable<BaseResult<ArrayList<MyOrderBean>>>

    //问题反馈
    @POST("my/recoveryQuestionNoLogin")
    fun recoveryQuestionNoLogin(
        @Query("errorContent") data: String,
        @Query("errorType") type: Int,
        @Query("ErrorVideoUrl") ErrorVideoUrl: String,
        @Query("errorIconUrl") ErrorIconUrl: String,
        @Query("model")  model: String="wu",
        @Query("version") version: String="wu"
    ): Observable<BaseResult<String>>

    //获取积分明细
    @GET("my/selectUserCredits?")
    fun selectUserCredits(
        @QueryMap params: Map<String, String>
    ): Observable<BaseResult<CreditsSubsidiaryBean>>

    //分享帖子
    @GET("community/shareToPost")
    fun shareToPost(
        @QueryMap params: Map<String, String>
    ): Observable<BaseResult<String>>

    //点赞
    @GET("community/clickUpToPost")
    fun clickUpToPost(
        @QueryMap params: Map<String, String>
    ): Observable<BaseResult<String>>

    //更换手机号
    @POST("my/updatePhone")
    fun updatePhone(
        @QueryMap params: HashMap<String, String>
    ): Observable<BaseResult<String>>

    //更新草稿箱
    @POST("my/upDraftData")
    fun upDraftData(
        @QueryMap params: HashMap<String, String>
    ): Observable<BaseResult<String>>
}
