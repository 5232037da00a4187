/*
 * Builds the shared Retrofit and OkHttp stack as a singleton. One OkHttp builder adds a body-level
 * logging interceptor and an interceptor that attaches the current Zsb.token as a "token" header.
 * Two Retrofit instances are built from that builder against Zsb.getBaseUrl(), and services come
 * from create() or basecreate(). The base URL is read once, during object initialization, so a
 * later change to it does not reach these instances, while the token is read again on every
 * request.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.belvibex.runtimelibrary.common.network

import android.text.TextUtils
import android.util.Log
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.util.MyLog
import com.google.gson.Gson
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ServiceCreator {

    /**
     * This field must be declared above httpClient. Initializers run in order, so if they were
     * swapped, the getter would set this field and the null initializer would then reset it.
     */
    private var interceptor: HttpLoggingInterceptor? = null

    val httpLoggingInterceptor: HttpLoggingInterceptor
        get() {
            if (interceptor == null) {
                interceptor = HttpLoggingInterceptor { message ->
                    if (message.startsWith("{")) {
                        Log.i("lyl:response", message)
                    }
                }
                interceptor!!.setLevel(HttpLoggingInterceptor.Level.BODY)
            }
            return interceptor!!
        }


    private val httpClient = OkHttpClient.Builder()
            .addInterceptor(httpLoggingInterceptor)
            .addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val response: Response
                    val requestWithUserAgent = chain.request().newBuilder()
                    val token = Zsb.token
                    MyLog.Logd("url is "+chain.request().url())
                    // TextUtils.isEmpty is true for null or "", so no header is sent until a token
                    // exists.
                    if (!TextUtils.isEmpty(token)) {
                        requestWithUserAgent.addHeader("token", token)
                    }
                    response = chain.proceed(requestWithUserAgent.build())
                    MyLog.Logd("response is $response")
                    return response
                }
            })

    /**
     * Retrofit tries converters in order, so Scalars handles String and primitive return types and
     * Gson decodes everything else.
     */
    private val builder = Retrofit.Builder()
            .baseUrl(Zsb.getBaseUrl())
            .client(httpClient.build())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    private val retrofit = builder.build()
    fun <T> create(serviceClass: Class<T>): T {
        return retrofit.create(serviceClass)
    }

    /**
     * The reified type lets callers write create<ApiService>() instead of passing a Class.
     */
    inline fun <reified T> create(): T = create(T::class.java)

    private val basebuilder = Retrofit.Builder()
            .baseUrl(Zsb.getBaseUrl())
            .client(httpClient.build())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    private val baseretrofit = basebuilder.build()
    fun <T> basecreate(serviceClass: Class<T>): T {
        return baseretrofit.create(serviceClass)
    }

}
