/*
 * Signs a user in either with an SMS verification code or with a one-key login through
 * OneKeyLoginManager. Both paths store the returned token, phone, credits and id on Zsb, post
 * UpdataCityInfoEvent and route to the main screen. onCreate sets up the window, the
 * foreground/background listener and the views. Only when the SIM is ready does it also request
 * READ_PHONE_STATE and pre-fetch phone info, whose result code decides whether the one-key entry
 * is visible. Tapping that entry hides constraintLayout and opens the auth page, whose token
 * callback hands the result JSON to login for the fastLogin request. Every request wraps its
 * parameter map with CommonEncryptionUtils.getEncryptionMap and subscribes through
 * RetrofitUtils.transformer().
 */
package com.belvibex.userloginlibrary.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.WindowManager

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.runtimelibrary.BaseActivity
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
import com.belvibex.runtimelibrary.util.TextColorSizeHelper
import com.belvibex.userloginlibrary.R
import com.belvibex.userloginlibrary.api.UserLoginApi
import com.belvibex.userloginlibrary.ui.model.LoginSuccessDataBean
import com.belvibex.userloginlibrary.utils.FlashLoginConfigUtils
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.google.gson.Gson
import com.permissionx.guolindev.PermissionX

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_login.*

import md5.CommonEncryptionUtils

import org.greenrobot.eventbus.EventBus

/**
 * isOpenLogin is set true once the permission callback runs and set back to false only when the
 * auth page fails to launch.
 */
class LoginActivity : BaseActivity() {

    //是否已请求权限并预取号
    private var isOpenLogin = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because the synthetic view properties used there
        // resolve against it.
        setContentView(R.layout.activity_login)
        // The status bar color and window flags are changed only on API 23 and above; older
        // versions keep whatever the theme sets.
        if (Build.VERSION.SDK_INT >= 23) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = activity!!.resources.getColor(R.color.page_gray)
        }
        // The listener object is removed and then added again, so this activity holds at most the
        // one registration it removes in onDestroy.
        ForebackUtils.init(applicationContext as Application)
        ForebackUtils.unregisterListener(listener)
        ForebackUtils.registerListener(listener)
        AbScreenUtils.hideBottomUIMenu(this)
        initView()

        // Only SIM_STATE_READY starts the permission request and pre-fetch and shows the one-key
        // entry; without it only the SMS form is usable.
        if (hasSim()) {
            promess()
            loginTextViewOrther.visibility = View.VISIBLE
        } else {
            loginTextViewOrther.visibility = View.GONE
        }
    }

    /**
     * 判断是否有sim卡
     */
    fun hasSim(): Boolean {
        // Any simState other than SIM_STATE_READY returns false, for example an absent SIM or one
        // waiting for a PIN.
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return telephonyManager.simState == TelephonyManager.SIM_STATE_READY
    }

    /**
     * The request callback ignores allGranted and both lists, so the pre-fetch is attempted
     * whether or not READ_PHONE_STATE was granted.
     */
    @SuppressLint("CheckResult")
    private fun promess() {
        PermissionX.init(this)
            .permissions(
                Manifest.permission.READ_PHONE_STATE
            ).request { allGranted, grantedList, deniedList ->
                MyLog.Logd("222222")
                isOpenLogin = true
                //预取号
                OneKeyLoginManager.getInstance().getPhoneInfo { code, result ->
                    Log.e("VVV", "预取号： code==$code   result==$result")

                    // Code 1023 hides the one-key entry; every other code, including failures,
                    // shows it, even after onCreate has already made it visible.
                    if (code == 1023) {
                        loginTextViewOrther.visibility = View.GONE
                    } else {
                        loginTextViewOrther.visibility = View.VISIBLE
                    }
                }
            }
    }

    private fun initView() {
        toolbarCustomToolBar.setShow(true, false)
        toolbarCustomToolBar.setLeftClickListener(object : OnClickListener<String> {
            override fun onClick(data: String) {
                finish()
            }
        })
        // This link and the two agreement links open the same web view route and differ only by
        // the type extra: 4 here, 3 and 2 in fontContent.
        textViewSDK.setOnClickListener {
            ARouter.getInstance().build("/runtimelibrary/webviewactivity").withInt("type", 4).navigation()
        }
        loginTextViewOrther.setOnClickListener {
            yijiandenglu()
        }
        textView.text = fontContent(
            "我已阅读并同意",
            "《用户协议》",
            "、《隐私政策》"
        )
        // ClickableSpan.onClick only fires when the TextView has LinkMovementMethod, so without
        // this line the agreement links would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance())

        //获取验证码
        countdowmCountDownTextView.setOnClickListener {
            // Only a phone number of exactly 11 characters starts the countdown and request; any
            // other length returns silently with no toast.
            if (phoneNumEditText.text!!.length != 11) {
                return@setOnClickListener
            }

            // The countdown starts before the request is sent, and getVerificationCode's onError
            // does not stop it.
            countdowmCountDownTextView.startCount()

            getVerificationCode(phoneNumEditText.text.toString())
        }

        //登录
        loginTextView.setOnClickListener {
            // The checks run in order: first a 6-character code, then the agreement box, and the
            // first failing one shows its toast and stops the login.
            if (psdEditText.text!!.length != 6) {
                showToastOnUiThread("请输入验证码")
                return@setOnClickListener
            }

            if (!selectCheckBox.isChecked) {
                showToastOnUiThread("请勾选用户协议")
                return@setOnClickListener
            }

            // The catch only covers exceptions thrown while the request is built and subscribed;
            // network and server failures arrive in the observer's onError.
            try {
                loginByVerificationCode(
                    phoneNumEditText.text.toString(),
                    psdEditText.text.toString()
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    //获取验证码
    @SuppressLint("CheckResult")
    private fun getVerificationCode(phoneNum: String) {
        val params: MutableMap<String, Any> = HashMap()
        params["phone"] = phoneNum
        val api = ServiceCreator.create(UserLoginApi::class.java)
        // onNext only logs, so a successful send changes nothing on screen.
        api.sendAppCheckCodeNoLogin(CommonEncryptionUtils.getEncryptionMap(params))
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("sendAppCheckCodeNoLogin onSubscribe")
                }

                override fun onNext(t: String) {
                    MyLog.Logd("sendAppCheckCodeNoLogin onNext is $t")
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("sendAppCheckCodeNoLogin onError is ${Gson().toJson(e)}")
                    // A Throwable with a null message is shown as the text "null", since toString
                    // on a null String? returns that word.
                    showToastOnUiThread(e.message.toString())
                }

                override fun onComplete() {
                    MyLog.Logd("sendAppCheckCodeNoLogin onComplete")
                }
            })
    }

    //登录
    @SuppressLint("CheckResult")
    private fun loginByVerificationCode(phoneNum: String, psw: String) {
        // The SMS login sends phone and checkSms plus the same registrationId, terminalNo,
        // terminalTypeId and loginSourceId that login sends with the one-key token.
        val params: MutableMap<String, Any> = HashMap()
        params["phone"] = phoneNum.toString()
        params["checkSms"] = psw.toString()
        params["registrationId"] = JiguangManage.getRegistrationID().toString()
        // TextUtils.isEmpty treats null and "" alike, so either one makes the terminal name fall
        // back to "Baicai".
        params["terminalNo"] = if (TextUtils.isEmpty(DeviceInfo.getDevicesName)) "Baicai" else DeviceInfo.getDevicesName
        params["terminalTypeId"] = "7"
        params["loginSourceId"] = "13"

        val api = ServiceCreator.create(UserLoginApi::class.java)
        api.appCheckCodeNoLogin(CommonEncryptionUtils.getEncryptionMap(params))
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<LoginSuccessDataBean> {
                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("appCheckCodeNoLogin onSubscribe")
                }

                override fun onNext(t: LoginSuccessDataBean) {
                    MyLog.Logd("appCheckCodeNoLogin onNext")

                    // Zsb is filled before the event is posted and before navigation, so both
                    // happen with the new session values already set.
                    Zsb.token = t.token
                    Zsb.phoneNum = t.phone
                    Zsb.courseScore = t.credits
                    Zsb.uersId = t.id.toString()

                    EventBus.getDefault().post(UpdataCityInfoEvent())
                    ARouter.getInstance().build("/applibrary/mainactivity").navigation()
                    finish()
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("appCheckCodeNoLogin onError is ${Gson().toJson(e)}")
                    // The toast is wrapped so an exception while showing it is only printed.
                    try {
                        showToastOnUiThread(e.message.toString())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onComplete() {
                    MyLog.Logd("appCheckCodeNoLogin onComplete")
                }
            })
    }

    /**
     * aa:前缀文字
     * bb:第一段可点击文字
     * dd:第二段可点击文字
     */
    private fun fontContent(aa: String, bb: String, dd: String): SpannableStringBuilder {
        // The prefix aa is plain text and only bb and dd get clickable spans, both colored
        // #1E6FFF. The text passed on is aa + bb + dd, so with the arguments from initView the
        // second link's text "、《隐私政策》" carries the leading 、 with it.
        val spanList: MutableList<TextColorSizeHelper.SpanInfo> = ArrayList()
        spanList.add(
            TextColorSizeHelper.SpanInfo(bb, -1, Color.parseColor("#1E6FFF"), object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        ARouter.getInstance().build("/runtimelibrary/webviewactivity").withInt("type", 3).navigation()
                    }
                }, false, true)
        )
        spanList.add(
            TextColorSizeHelper.SpanInfo(dd, -1, Color.parseColor("#1E6FFF"), object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        ARouter.getInstance().build("/runtimelibrary/webviewactivity").withInt("type", 2).navigation()
                    }
                }, false, true)
        )
        return TextColorSizeHelper.getTextSpan(
            this,
            aa + bb + dd,
            spanList
        )
    }

    /**
     * Back does not go to the previous screen: it posts the same event and routes to the main
     * screen as a successful login does, but stores no session values.
     */
    override fun onBackPressed() {
        EventBus.getDefault().post(UpdataCityInfoEvent())
        ARouter.getInstance().build("/applibrary/mainactivity").navigation()
        finish()
    }

    /**
     * The listener registered in onCreate is removed here.
     */
    override fun onDestroy() {
        super.onDestroy()
        ForebackUtils.unregisterListener(listener)
    }

    //一键登录
    fun yijiandenglu() {
        // The login layout is hidden while the auth page is up; show() brings it back on return
        // (1011), on launch failure, or from the custom UI click.
        hine()
        // hine runs before shangyan, so constraintLayout is already gone when the auth page opens.
        shangyan()
    }

    /**
     * Both the foreground and background callbacks hide the bottom UI menu, and only when the
     * activity passed in is a LoginActivity; other activities are ignored.
     */
    var listener: ForebackUtils.Listener = object : ForebackUtils.Listener {
        override fun onApplicationEnterForeground(activity: Activity) {
            if (activity is LoginActivity) {
                AbScreenUtils.hideBottomUIMenu(activity)
            }
        }

        override fun onApplicationEnterBackground(activity: Activity) {
            if (activity is LoginActivity) {
                AbScreenUtils.hideBottomUIMenu(activity)
            }
        }
    }

    //显示弹层和共同区域布局、隐藏拉起授权页的Activity
    private fun show() {
        // This is called after a back press on the auth page (1011), after a failed launch, and
        // from the custom UI click. Besides restoring the layout, it closes the auth activity and
        // drops all SDK listeners.
        constraintLayout.visibility = View.VISIBLE
        OneKeyLoginManager.getInstance().finishAuthActivity()
        OneKeyLoginManager.getInstance().removeAllListener()
    }

    //隐藏共同区域布局
    private fun hine() {
        constraintLayout.visibility = View.GONE
    }

    //拉起授权页（应用内）
    fun shangyan() {
        //设置拉起一键登录的Activity自定义UI配置
        OneKeyLoginManager.getInstance()
            .setAuthThemeConfig(
                FlashLoginConfigUtils.getAuthThemeConfigBuilderFromSp(
                    activity,
                    object : OnClickListener<Int> {
                        // The Int passed by the custom UI is ignored, so any click restores the
                        // layout and closes the auth page.
                        override fun onClick(data: Int) {
                            show()
                            OneKeyLoginManager.getInstance().finishAuthActivity()
                        }
                    })
            )
        openLoginActivity()
    }

    //拉起授权页
    private fun openLoginActivity() {
        // openLoginAuth takes two callbacks. The first reports the launch: 1000 only logs, and any
        // other code restores the layout and clears isOpenLogin. The second reports the user's
        // action: 1011 restores the layout, 1000 passes the result JSON to login, and any other
        // code only logs, leaving the auth page open.
        OneKeyLoginManager.getInstance()
            .openLoginAuth(false, { code, result ->
                if (1000 == code) {
                    MyLog.Logd("拉起授权页成功： _code==\$code   _result==\$result$code   $result")
                } else {
                    MyLog.Logd("拉起授权页失败： _code==\$code   _result==\$result$code   $result")
                    //拉起失败时重新显示登录布局
                    show()
                    isOpenLogin = false
                }
            }) { code, result ->
                if (1011 == code) {
                    MyLog.Logd("用户点击授权页返回： _code==\$code   _result==\$result$code   $result")

                    show()
                    return@openLoginAuth
                } else if (1000 == code) {
                    MyLog.Logd("用户点击登录获取token成功： _code==\$code   _result==\$result$code")

                    login(result)
                } else {
                    MyLog.Logd("用户点击登录获取token失败： _code==\$code   _result==\$result$code   $result")
                }
                // The 1011 branch returns early, so startTime is only taken and logged for the
                // 1000 and failure branches.
                val startTime = System.currentTimeMillis()
                MyLog.Logd("getOneKeyLoginStatusgetOneKeyLoginStatus  code \$code  result  \$result  startTime  \$startTime$code   $startTime")
            }
    }

    private fun login(result: String) {
        // token stays null unless the JSON parses and its "token" value is a String. A non-String
        // value makes the cast throw inside the try, which also leaves it null.
        var token: String? = null
        val gson = Gson()
        // The empty map is used only for its runtime class, which tells Gson to parse the result
        // into a map.
        val map: Map<String, Any> = HashMap()
        try {
            val data =
                gson.fromJson<Map<String, Any>>(
                    result,
                    map.javaClass
                )
            token = data["token"] as String?
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // A null or empty token skips the request entirely, so no toast appears and the auth page
        // stays open.
        if (!(token == null || token == "")) {
            val params: MutableMap<String, Any> = HashMap()
            params["token"] = token.toString()
            params["appId"] = "YOUR_APP_ID"
            params["registrationId"] = JiguangManage.getRegistrationID().toString()
            params["terminalNo"] =
                if (TextUtils.isEmpty(DeviceInfo.getDevicesName)) "Baicai" else DeviceInfo.getDevicesName
            params["terminalTypeId"] = "7"
            params["loginSourceId"] = "13"
            val api = ServiceCreator.create(UserLoginApi::class.java)
            api.fastLogin(CommonEncryptionUtils.getEncryptionMap(params))
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<LoginSuccessDataBean> {
                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("fastLogin onSubscribe")
                    }

                    // On success the auth page is closed after navigating to the main screen, and
                    // then this activity finishes.
                    override fun onNext(t: LoginSuccessDataBean) {
                        MyLog.Logd("fastLogin onNext")
                        Zsb.token = t.token
                        Zsb.phoneNum = t.phone
                        Zsb.courseScore = t.credits
                        Zsb.uersId = t.id.toString()
                        EventBus.getDefault()
                            .post(UpdataCityInfoEvent())
                        ARouter.getInstance().build("/applibrary/mainactivity").navigation()

                        OneKeyLoginManager.getInstance().finishAuthActivity()
                        activity!!.finish()
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("fastLogin onError is ${Gson().toJson(e)}")

                        try {
                            // Service errors with code 5002 only show their message; any other
                            // error reopens LoginActivity and closes the auth page, and errors
                            // that are not service errors also show their message.
                            if (e is ErrorHandle.ServiceError && e.errorCode == 5002) {
                                showToastOnUiThread(e.message.toString())
                            } else {
                                if (e !is ErrorHandle.ServiceError) {
                                    showToastOnUiThread(e.message.toString())
                                }
                                //拉回
                                ARouter.getInstance()
                                    .build("/userloginlibrary/loginactivity")
                                    .navigation()
                                OneKeyLoginManager.getInstance().finishAuthActivity()
                                activity!!.finish()
                            }
                        } catch (e: Exception) {
                            // If the toast, routing or finishing inside the try throws, that
                            // exception's message is toasted instead and its stack trace printed.
                            showToastOnUiThread(e.message.toString())
                            e.printStackTrace()
                        }
                    }

                    override fun onComplete() {
                        MyLog.Logd("fastLogin onComplete")
                    }
                })
        }
    }
}
