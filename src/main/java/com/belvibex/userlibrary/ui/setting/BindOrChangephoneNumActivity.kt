/*
 * Lets the user bind a phone number or change it; the type extra decides the hint, title and
 * button wording. In type 2 the confirm button sends the new number, with the code typed into
 * psdEditText, through changPhone. In every mode the countdown button asks for a code through
 * getPhoneCode. Both requests put their fields into a map, pass it through
 * CommonEncryptionUtils.getEncryptionMap, call a UserApi built by ServiceCreator and apply
 * RetrofitUtils.transformer before subscribing. A successful change stores the number in
 * Zsb.phoneNum and posts an UploadUserInfoEvent on the default EventBus.
 */
package com.belvibex.userlibrary.ui.setting

import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.UploadUserInfoEvent
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.showToastOnUiThread
import com.belvibex.userlibrary.R
import com.belvibex.userlibrary.api.UserApi
import com.google.gson.Gson

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_bind_or_changephone_num.*

import java.util.HashMap

import md5.CommonEncryptionUtils

import org.greenrobot.eventbus.EventBus

class BindOrChangephoneNumActivity : BaseActivity() {

    /**
     * The ARouter injector fills this from the launching intent's type extra. If the extra is
     * missing it stays -1, which falls into the else branch of initView.
     */
    @JvmField
    @Autowired(name = "type")
    var type: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_bind_or_changephone_num)

        initView()
        initData()
    }

    private fun initView() {
        // Only type 2 attaches a click handler to nextButtonTextView; type 1 and all other values
        // just set its text.
        when (type) {
            1 -> {
                phoneNumEditText.setHint("手机号")
                nextButtonTextView.text = "下一步"
                toolbarCustomToolBar.setCustomTitle("绑定手机号")
            }
            2 -> {
                toolbarCustomToolBar.setCustomTitle("绑定手机号")
                phoneNumEditText.setHint("输入新的手机号")
                nextButtonTextView.text = "确定"

                nextButtonTextView.setOnClickListener {
                    // Only the length is checked, so any 11-character entry passes. A 10-character
                    // one shows the format toast and returns before any request is sent.
                    if (phoneNumEditText.text!!.length != 11) {
                        showToastOnUiThread("手机号码格式不对")
                        return@setOnClickListener
                    }

                    changPhone(phoneNumEditText.text.toString())
                }
            }
            else -> {
                phoneNumEditText.setHint("手机号")
                nextButtonTextView.text = "下一步"
            }
        }

        countdowmCountDownTextView.setOnClickListener {
            if (phoneNumEditText.text!!.length != 11) {
                showToastOnUiThread("手机号码格式不对")
                return@setOnClickListener
            }

            // The countdown starts before the code request is sent and does not depend on its
            // result.
            countdowmCountDownTextView.startCount()
            getPhoneCode(phoneNumEditText.text.toString())
        }
    }

    private fun changPhone(phone: String) {
        var dataMap = HashMap<String, Any>()
        dataMap["phone"] = phone
        // The code is trimmed, so spaces typed around it are not sent.
        dataMap["code"] = psdEditText.text.toString()
            .trim()
        var service: UserApi? = null
        service = ServiceCreator.create(UserApi::class.java)
        service.updatePhone(
            CommonEncryptionUtils.getEncryptionMap(
                dataMap
            ) as HashMap<String, String>)
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("updatePhone onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("updatePhone onSubscribe")
                }

                // Only an emitted value updates the stored number, posts the event and shows the
                // success toast.
                override fun onNext(t: String) {
                    MyLog.Logd("updatePhone onNext is " + Gson().toJson(t))
                    Zsb.phoneNum = phone
                    EventBus.getDefault().post(UploadUserInfoEvent())
                    showToastOnUiThread("绑定成功")
                }

                // Failures are only logged: no toast is shown and Zsb.phoneNum keeps its old
                // value.
                override fun onError(e: Throwable) {
                    MyLog.Logd("updatePhone onError is " + Gson().toJson(e))
                }

            })
    }

    /**
     * Sends only the phone number. Every callback just logs, so nothing on screen changes whatever
     * the reply.
     */
    private fun getPhoneCode(phone: String) {
        var dataMap = HashMap<String, Any>()
        dataMap["phone"] = phone
        var service: UserApi? = null
        service = ServiceCreator.create(UserApi::class.java)
        service.sendAppCodeNoLogin(
            CommonEncryptionUtils.getEncryptionMap(
                dataMap
            ) as HashMap<String, String>)
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("sendAppCodeNoLogin onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("sendAppCodeNoLogin onSubscribe")
                }

                override fun onNext(t: String) {
                    MyLog.Logd("sendAppCodeNoLogin onNext is " + Gson().toJson(t))
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("sendAppCodeNoLogin onError is " + Gson().toJson(e))
                }

            })
    }

    private fun initData() {

    }
}
