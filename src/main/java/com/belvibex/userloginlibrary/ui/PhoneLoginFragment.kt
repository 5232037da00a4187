/*
 * Runs one-key phone login inside a fragment, starting once the READ_PHONE_STATE request returns.
 * The flow pre-fetches the phone info, sets the auth page theme, then opens the SDK's
 * authorization page. Two listeners receive the results: one reports whether the page opened, and
 * the other reports what the user did on it. A success code passes the SDK's JSON result to
 * login(). login() pulls out the token, sends an encrypted parameter map to fastLogin and, on
 * success, stores the session in Zsb and routes to the main activity. Failures mostly route to the
 * login activity, close the auth page and finish the host activity.
 */
package com.belvibex.userloginlibrary.ui

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.runtimelibrary.BaseFragment
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnClickListener
import com.belvibex.runtimelibrary.common.network.ErrorHandle
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.UpdataCityInfoEvent
import com.belvibex.runtimelibrary.jiguang.JiguangManage
import com.belvibex.runtimelibrary.util.DeviceInfo
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.showToastOnUiThread
import com.belvibex.userloginlibrary.R
import com.belvibex.userloginlibrary.api.UserLoginApi
import com.belvibex.userloginlibrary.ui.model.LoginSuccessDataBean
import com.belvibex.userloginlibrary.utils.FlashLoginConfigUtils
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.google.gson.Gson
import com.permissionx.guolindev.PermissionX

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.HashMap

import md5.CommonEncryptionUtils

import org.greenrobot.eventbus.EventBus

class PhoneLoginFragment : BaseFragment() {
    /**
     * While this is false, a failed attempt to open the auth page redirects to the login activity.
     * Nothing in this class sets it to true.
     */
    var isGoLogin: Boolean = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_phone_login_layout, container, false)
        return super.onCreateView(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // init() runs from the callback whatever the outcome, since allGranted and both lists are
        // ignored. The flow therefore starts even when the permission is denied.
        PermissionX.init(this)
                .permissions("android.permission.READ_PHONE_STATE")
                .request { allGranted, grantedList, deniedList ->
                    MyLog.Logd("222222")
                    init()
                }
    }

    private fun init() {
        // The pre-fetch result is only logged. shangyan() runs right after without waiting for
        // this callback, so the result code never gates opening the page.
        OneKeyLoginManager.getInstance().getPhoneInfo(object : GetPhoneInfoListener {
            override fun getPhoneInfoStatus(i: Int, s: String?) {
                Log.e("VVV", "预取号： code==" + i + "   result==" + s)
            }
        })
        shangyan()
    }

    fun shangyan() {
        // The theme is applied before openLoginActivity() is called. The click listener handed to
        // the builder ignores every click.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(
                FlashLoginConfigUtils.getAuthThemeConfigBuilderFromSp(activity,
                        object : OnClickListener<Int> {
                            override fun onClick(data: Int) {
                            }
                        }))
        openLoginActivity()
    }

    private fun openLoginActivity() {
        OneKeyLoginManager.getInstance().openLoginAuth(false, object : OpenLoginAuthListener {
            override fun getOpenLoginAuthStatus(i: Int, s: String?) {
                // Only 1000 takes the success branch here; any other code is handled as a failure.
                if (1000 == i) {
                    MyLog.Logd("拉起授权页成功： _code==" + i + "   _result==" + s)
                } else {
                    MyLog.Logd("拉起授权页失败： _code=" + i + "   _result==" + s)
                    // With isGoLogin true, the failure is only logged and the host activity stays
                    // open.
                    if (isGoLogin==false) {
                        ARouter.getInstance().build("/userloginlibrary/loginactivity").navigation()
                        OneKeyLoginManager.getInstance().finishAuthActivity()
                        // activity!! throws if the fragment is detached by the time the SDK calls
                        // back.
                        activity!!.finish()
                    }

                }
            }
        }, object : OneKeyLoginListener {
            override fun getOneKeyLoginStatus(i: Int, s: String) {
                // 1011 returns early: the auth page and host close without routing to the login
                // activity, and no timestamp is logged.
                if (1011 == i) {
                    MyLog.Logd("用户点击授权页返回： _code==" + i + "   _result==" + s)
                    OneKeyLoginManager.getInstance().finishAuthActivity()
                    activity!!.finish()
                    return
                }
                if (1000 == i) {
                    MyLog.Logd("用户点击登录获取token成功： _code==" + i)

                    // Exceptions thrown synchronously by login() are printed rather than escaping
                    // the SDK callback. Network errors arrive later in onError instead.
                    try {
                        login(s)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    MyLog.Logd("用户点击登录获取token失败： _code==" + i + "   _result==" + s)
                    ARouter.getInstance().build("/userloginlibrary/loginactivity").navigation()
                    OneKeyLoginManager.getInstance().finishAuthActivity()
                    activity!!.finish()
                }
                val curTime = System.currentTimeMillis();
                MyLog.Logd("getOneKeyLoginStatusgetOneKeyLoginStatus  code " + i + "  startTime  " + curTime)
            }
        })
    }

    /**
     * The SDK result is read as a JSON object and only its "token" entry is used, so
     * {"token":"abc"} yields "abc". Malformed JSON, a missing key or an empty token sends no
     * request, leaving the auth page open with no redirect.
     */
    private fun login(token: String) {
        val gson = Gson()
        val tpmap: MutableMap<String, Any> = HashMap()
        var toktoken: String? = null
        try {
            // Gson parses into a raw HashMap. A non-string token value makes the String? cast
            // throw, and that exception is caught like a parse error.
            val tempMap: MutableMap<String, Any> = gson.fromJson(token, tpmap.javaClass)
            toktoken = tempMap["token"] as String?
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (toktoken != null && toktoken != "") {
            var map: MutableMap<String, Any> = HashMap()
            map.put("token", toktoken.toString())
            map.put("appId", "YOUR_APP_ID")
            map.put("registrationId", JiguangManage.getRegistrationID().toString())

            // TextUtils.isEmpty covers both null and empty, and either case falls back to
            // "Baicai".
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

                        override fun onNext(t: LoginSuccessDataBean) {
                            MyLog.Logd("fastLogin onNext")
                            // The session fields are written to Zsb before the event is posted and
                            // before navigation.
                            Zsb.token = t.token
                            Zsb.phoneNum = t.phone
                            Zsb.courseScore = t.credits
                            Zsb.uersId = t.id.toString()
                            EventBus.getDefault().post(UpdataCityInfoEvent())
                            ARouter.getInstance().build("/applibrary/mainactivity").navigation()
                            OneKeyLoginManager.getInstance().finishAuthActivity()
                            // activity?. skips finish() when the fragment is already detached
                            // instead of throwing.
                            activity?.finish()
                        }

                        override fun onError(e: Throwable) {
                            MyLog.Logd("fastLogin onError is " + Gson().toJson(e))
                            try {
                                // 5002 only shows the server message; any other error falls back to the login page,
                                // and errors that are not service errors also show their message
                                if (e is ErrorHandle.ServiceError && e.errorCode == 5002) {
                                    showToastOnUiThread(e.message.toString())
                                } else {
                                    if (e !is ErrorHandle.ServiceError) {
                                        showToastOnUiThread(e.message.toString())
                                    }
                                    ARouter.getInstance().build("/userloginlibrary/loginactivity").navigation()
                                    OneKeyLoginManager.getInstance().finishAuthActivity()
                                    activity?.finish()
                                }
                            } catch (e: Exception) {
                                showToastOnUiThread(e.message.toString())
                                e.printStackTrace()
                            }

                        }
                    })
        }
    }
}
