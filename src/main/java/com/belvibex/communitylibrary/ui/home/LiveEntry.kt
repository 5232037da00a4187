/*
 * Turns a tap on a live course into one of several outcomes, using its state, price, exchange and
 * purchase flags and the login state: a toast, a login prompt, an exchange request (sometimes
 * after a confirm popup), or a request for a room token. initLive posts the exchange through
 * HomeApi; on success it reloads the list for a live that has not started, or goes on to
 * initgetLiveAddress for states 2 and 4. initgetLiveAddress calls Zsb.liveLoginUrl with OkHttp,
 * and parseJson opens the live room through ARouter only when the reply holds a non-empty
 * access_token.
 */
package com.belvibex.communitylibrary.ui.home

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.communitylibrary.ui.home.model.LiveList
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.pop.IntegralExchangPop
import com.belvibex.runtimelibrary.pop.IntegralNoPop
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.belvibex.runtimelibrary.util.MyLog.Logd
import com.belvibex.runtimelibrary.util.showToastOnUiThread
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.IOException
import java.net.URLEncoder
import md5.CommonEncryptionUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * 进入直播间：首页的直播条和“近期直播”列表共用。reload 在兑换了未开始的直播后重新加载列表。
 */
class LiveEntry(private val activity: FragmentActivity, private val reload: () -> Unit) {

    /**
     * The ended check comes first, so state 3 shows its toast even for a user who is not logged
     * in.
     */
    fun liveClick(data: LiveList) {
        when {
            data.state == 3 -> {
                showToastOnUiThread("直播已结束")
            }
            Zsb.isLogin() -> {
                //需要学币
                when (data.xkwMoney > 0) {
                    true -> {
                        // A paid live not yet exchanged: if it is not bought, the user confirms
                        // the price in a popup first; if it is bought, the exchange is sent at
                        // once.
                        when (data.isExchange == 0) {//未兑换
                            true -> {
                                when (data.isBuy == 0) { //未购买
                                    true -> {
                                        XPopup.Builder(activity).asCustom(IntegralExchangPop(activity, data.xkwMoney, object : OnItemViewClickListener<Int> {
                                            override fun onItemViewClick(item: Int) {
                                                // Login is checked again when the popup button is
                                                // pressed, not only when the popup opens.
                                                if (Zsb.isLogin()) {
                                                    initLive(data)
                                                } else {
                                                    LoginUtil.showLoginTip()
                                                }
                                            }
                                        })).show()
                                    }
                                    else -> {
                                        initLive(data)
                                    }
                                }
                            }
                            else -> { //已兑换
                                // Already exchanged: only state 1 is refused here; every other
                                // state goes straight to fetching the room token.
                                when (data.state == 1) {
                                    true -> {
                                        showToastOnUiThread("直播未开始")
                                    }
                                    else -> {
                                        initgetLiveAddress(data)
                                    }
                                }
                            }
                        }
                    }
                    else -> { //不需要学币
                        // A free live still goes through the exchange call once, before the room
                        // token is fetched.
                        when (data.isExchange == 0) {
                            true -> {//未兑换
                                initLive(data)
                            }
                            else -> {//已兑换
                                initgetLiveAddress(data)
                            }
                        }
                    }
                }
            }
            else -> {
                LoginUtil.showLoginTip()
            }
        }
    }


    private fun initLive(data: LiveList) {
        val map = HashMap<String, Any>()
        map["id"] = data.id.toString()
        // Example: isBuy 1 with xkwMoney 50 sends "0"; isBuy 0 sends "50". Any isBuy other than 1
        // sends the full price.
        map["xkwMoney"] = if (data.isBuy == 1) {
            0
        } else {
            data.xkwMoney
        }.toString()
        val api: HomeApi = ServiceCreator.create()
        // The map is passed through CommonEncryptionUtils.getEncryptionMap before it is sent; a
        // server reply whose S is not 200 reaches onError as ErrorHandle.ServiceError.
        api.exchangeLive(CommonEncryptionUtils.getEncryptionMap(map))
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        Logd("getNews is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        Logd("getNews is onSubscribe")
                    }

                    override fun onNext(t: String) {
                        Logd("getNews onNext is ${Gson().toJson(t)}")
                        // After a successful exchange, any state other than 1, 2 or 4 does nothing
                        // more.
                        when (data.state) {
                            1 -> {//未开始
                                reload()
                            }
                            2, 4 -> {
                                initgetLiveAddress(data)
                            }

                        }
                    }
                    override fun onError(e: Throwable) {
                        Logd("getNews onError is ${Gson().toJson(e)}")
                        // Every failure, not only a shortage, shows the insufficient-credits popup
                        // with the user's current credit from Zsb.credits.
                        XPopup.Builder(activity).asCustom(IntegralNoPop(activity, Zsb.credits)).show()


                    }
                })

    }

    private fun initgetLiveAddress(data: LiveList) {
        val client = OkHttpClient()                                 //创建OKHttpClient对象
        val builder = Request.Builder()
        // Only the nickname is URL-encoded (UTF-8); the room id goes in as given, and mode is
        // always "1".
        val address = String.format(Zsb.liveLoginUrl + "?id=%s&password=%s&nickname=%s&mode=%s", data.roomId.toString(), "PLACEHOLDER_ROOM_PASSWORD", URLEncoder.encode(Zsb.uersName.toString(), "UTF-8"), "1")
        val request = builder
                .url(address)
                .get()
                .build()
        // enqueue runs both callbacks on an OkHttp background thread, so parseJson and its toasts
        // run there too.
        client.newCall(request).enqueue(object : Callback {
            // A network failure is only logged; the user sees no message.
            override fun onFailure(call: Call, e: IOException) {
                Log.d("MainActivity", "连接失败" + e.localizedMessage)
            }

            override fun onResponse(call: Call, response: Response) {
                // string() reads the whole body into memory before it is parsed.
                val strResult = response.body!!.string()
                parseJson(strResult, data)
                if (response.body != null) {
                    response.body!!.close()
                }
            }
        })
    }

    private fun parseJson(strResult: String, videoTeach: LiveList) {
        try {
            val jsonObject = JSONObject(strResult)
            val code = jsonObject.getInt("code")
            // Any code other than 0 gets the same "not started" toast as an empty token.
            if (code == 0) {
                // If "data" is missing, optJSONObject returns null and the next call throws, which
                // the catch below only logs.
                val data = jsonObject.optJSONObject("data")
                val token = data.optString("access_token")
                if (token.isNotEmpty()) {
                    // The room screen gets the token plus the title, teacher name and teacher
                    // picture of the tapped LiveList.
                    ARouter.getInstance().build("/runtimelibrary/liveroomactivity")
                            .withString("mToken", token)
                            .withString("title", videoTeach.title)
                            .withString("teacherName", videoTeach.teacherName)
                            .withString("teacherPic", videoTeach.teacherPic)
                            .navigation()
                } else {
                    showToastOnUiThread("直播尚未开始")
                }
            } else {
                showToastOnUiThread("直播尚未开始")
            }
        } catch (e: Exception) {
            // A body that is not JSON or has no integer "code" ends here with a log line and no
            // toast.
            Log.i("LiveRoomActivity", e.toString())
        }

    }
}
