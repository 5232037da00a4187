/*
 * Runs one-key phone login from a full-screen XPopup view bound to the given Activity. The flow
 * starts as soon as the popup is created, and no permission is requested first. It pre-fetches
 * phone info, applies the auth theme and opens the SDK authorization page, then reacts to the
 * page-open and user-action listeners. On success, login() extracts the token, calls fastLogin
 * with an encrypted map, stores the session in Zsb and routes to the main activity. Every exit
 * finishes the host activity directly through the non-null activity reference.
 */
package com.belvibex.userloginlibrary.ui

import android.app.Activity
import android.text.TextUtils
import android.util.Log

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.UpdataCityInfoEvent
import com.belvibex.runtimelibrary.jiguang.JiguangManage
import com.belvibex.runtimelibrary.util.DeviceInfo
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.userloginlibrary.api.UserLoginApi
import com.belvibex.userloginlibrary.ui.model.LoginSuccessDataBean
import com.belvibex.userloginlibrary.utils.FlashLoginConfigUtils
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.google.gson.Gson
import com.lxj.xpopup.impl.FullScreenPopupView

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.HashMap

import md5.CommonEncryptionUtils

import org.greenrobot.eventbus.EventBus

/**
 * activity is the host that each exit path finishes, and the popup itself is not dismissed
 * anywhere in this class.
 */
class PhoneLoginPop(val activity: Activity) : FullScreenPopupView(activity) {
    /**
     * While false, a failed attempt to open the auth page redirects to the login activity. Nothing
     * in this class sets it to true.
     */
    var isGoLogin: Boolean = false
    override fun getImplLayoutId(): Int {
        // The layout id comes from runtimelibrary's R, as imported above, not this module's.
        return R.layout.layout_phone_login_pop
    }

    override fun onCreate() {
        // Creating the popup immediately starts the pre-fetch and opens the auth page.
        initView()
    }

    private fun initView() {
        // The pre-fetch result is only logged, and shangyan() follows without waiting for it.
        OneKeyLoginManager.getInstance().getPhoneInfo(object : GetPhoneInfoListener {
            override fun getPhoneInfoStatus(i: Int, s: String?) {
                Log.e("VVV", "预取号： code==" + i + "   result==" + s)
            }
        })
        shangyan()
    }

    fun shangyan() {
        // The theme is set before openLoginActivity() runs. The click listener passed to the
        // builder ignores every click.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(
                FlashLoginConfigUtils.getAuthThemeConfigBuilderFromSp(activity,
                        object : com.belvibex.runtimelibrary.common.OnClickListener<Int> {
                            override fun onClick(data: Int) {
                            }
                        }))
        openLoginActivity()
    }

    private fun openLoginActivity() {
        OneKeyLoginManager.getInstance().openLoginAuth(false, object : OpenLoginAuthListener {
            override fun getOpenLoginAuthStatus(i: Int, s: String?) {
                // Only 1000 counts as the page opening; any other code redirects unless isGoLogin
                // is true.
                if (1000 == i) {
                    MyLog.Logd("拉起授权页成功： _code==" + i + "   _result==" + s)
                } else {
                    MyLog.Logd("拉起授权页失败： _code=" + i + "   _result==" + s)
                    if (isGoLogin==false) {
                        ARouter.getInstance().build("/userloginlibrary/loginactivity").navigation()
                        OneKeyLoginManager.getInstance().finishAuthActivity()
                        activity.finish()
                    }
                }
            }
        }, object : OneKeyLoginListener {
            override fun getOneKeyLoginStatus(i: Int, s: String) {
                // 1011 closes the auth page and the host without routing to the login activity,
                // and returns before the timestamp log.
                if (1011 == i) {
                    MyLog.Logd("用户点击授权页返回： _code==" + i + "   _result==" + s)
                    OneKeyLoginManager.getInstance().finishAuthActivity()
                    activity.finish()
                    return
                }
                if (1000 == i) {
                    MyLog.Logd("用户点击登录获取token成功： _code==" + i)

                    // No try/catch surrounds this call, so an exception thrown in login()
                    // propagates into the SDK callback.
                    login(s)
                } else {
                    MyLog.Logd("用户点击登录获取token失败： _code==" + i + "   _result==" + s)
                    ARouter.getInstance().build("/userloginlibrary/loginactivity").navigation()
                    OneKeyLoginManager.getInstance().finishAuthActivity()
                    activity.finish()
                }
                // The timestamp is logged for every code except 1011, after either branch.
                val curTime = System.currentTimeMillis();
                MyLog.Logd("getOneKeyLoginStatusgetOneKeyLoginStatus  code " + i + "  startTime  " + curTime)
            }
        })
    }


    /**
     * Only the "token" string is taken from the SDK's JSON result, so {"token":"abc"} yields
     * "abc". Malformed JSON or a non-string value is caught and printed.
     */
    private fun login(token: String) {
        val gson = Gson()
        val tpmap: MutableMap<String, Any> = HashMap()
        var toktoken: String? = null
        try {
            val tempMap: MutableMap<String, Any> = gson.fromJson(token, tpmap.javaClass)
            toktoken = tempMap["token"] as String?
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // With a null or empty token, no request is sent and no redirect happens, so the auth page
        // stays open.
        if (toktoken != null && toktoken != "") {
            var map: MutableMap<String, Any> = HashMap()
            map.put("token", toktoken.toString())
            map.put("appId", "YOUR_APP_ID")
            map.put("registrationId", JiguangManage.getRegistrationID().toString())

            // A null or empty device name falls back to "Baicai".
            map.put("terminalNo", if (TextUtils.isEmpty(DeviceInfo.getDevicesName)) "Baicai" else DeviceInfo.getDevicesName)
            map.put("terminalTypeId", "7")
            map.put("loginSourceId", "13")

            val userLoginService = ServiceCreator.create(UserLoginApi::class.java)

            userLoginService.fastLogin(CommonEncryptionUtils.getEncryptionMap(map))
                    .compose(RetrofitUtils.transformer())
                    .subscribe(object : Observer<LoginSuccessDataBean> {
                        override fun onComplete() {
                            MyLog.Logd("fastLogin onComplete")
                        }

                        override fun onSubscribe(d: Disposable) {
                            MyLog.Logd("fastLogin onSubscribe")
                        }

                        // The session fields are stored in Zsb before the event is posted and
                        // before navigating to the main activity.
                        override fun onNext(t: LoginSuccessDataBean) {
                            MyLog.Logd("fastLogin onNext")
                            Zsb.token = t.token
                            Zsb.phoneNum = t.phone
                            Zsb.courseScore = t.credits
                            Zsb.uersId = t.id.toString()
                            EventBus.getDefault().post(UpdataCityInfoEvent())
                            ARouter.getInstance().build("/applibrary/mainactivity").navigation()
                            OneKeyLoginManager.getInstance().finishAuthActivity()
                            activity.finish()
                        }

                        // Every error, whatever its type or code, is logged via toString() and
                        // redirects to the login activity without showing the user a message.
                        override fun onError(e: Throwable) {
                            MyLog.Logd("fastLogin onError is " + e.toString())
                            ARouter.getInstance().build("/userloginlibrary/loginactivity").navigation()
                            OneKeyLoginManager.getInstance().finishAuthActivity()
                            activity.finish()
                        }
                    })
        }
    }
}
