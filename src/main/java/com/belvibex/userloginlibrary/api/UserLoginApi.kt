/*
 * Declares three Retrofit POST endpoints under login/, each sending its map as URL query
 * parameters and returning an RxJava Observable of BaseResult.
 */
package com.belvibex.userloginlibrary.api

import com.belvibex.runtimelibrary.common.network.BaseResult
import com.belvibex.userloginlibrary.ui.model.LoginSuccessDataBean

import io.reactivex.Observable

import retrofit2.http.POST
import retrofit2.http.QueryMap

interface UserLoginApi{
    @POST("login/sendAppCheckCodeNoLogin")
    fun sendAppCheckCodeNoLogin(@QueryMap param: Map<String, String>):Observable<BaseResult<String>>

    @POST("login/fastLogin")
    fun fastLogin(@QueryMap param: Map<String, String>):Observable<BaseResult<LoginSuccessDataBean>>

    @POST("login/appCheckCodeNoLogin")
    fun appCheckCodeNoLogin(@QueryMap param: Map<String, String>):Observable<BaseResult<LoginSuccessDataBean>>
}
