/*
 * Shows the account cancellation screen, where an agreement checkbox gates the cancel button.
 * Tapping the notice sentence or its red link opens the notice page in the shared web view screen.
 * Checking the box makes the button clickable and swaps its background, and unchecking reverses
 * both. Confirming sends the user id, passed through CommonEncryptionUtils.getEncryptionMap, to
 * cancelAccount, and on either a value or an error it ends the local session, posts OutLoginEvent
 * and closes.
 */
package com.belvibex.userlibrary.ui.setting

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.network.BaseResult
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.OutLoginEvent
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.TextColorSizeHelper
import com.belvibex.runtimelibrary.widget.CustomToolBar
import com.belvibex.userlibrary.R
import com.belvibex.userlibrary.api.UserApi
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import md5.CommonEncryptionUtils

import org.greenrobot.eventbus.EventBus

class WriteoffActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_writeoff)

        init()
    }

    private fun init() {
        findViewById<CustomToolBar>(R.id.customToolbar).setCustomTitle("注销")
        findViewById<TextView>(R.id.textView).text = fontContent("我已阅读并同意", "《账号注销须知》")
        findViewById<CheckBox>(R.id.selectCheckBox).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // The button's clickability and look follow the box: shape_bg_write_off_button_one
                // goes with checked, shape_bg_write_off_button with unchecked.
                if (isChecked) {
                    findViewById<Button>(R.id.tvWriteOff).isClickable = true
                    findViewById<Button>(R.id.tvWriteOff).setBackgroundResource(R.drawable.shape_bg_write_off_button_one)
                } else {
                    findViewById<Button>(R.id.tvWriteOff).isClickable = false
                    findViewById<Button>(R.id.tvWriteOff).setBackgroundResource(R.drawable.shape_bg_write_off_button)
                }
            }
        })
        findViewById<Button>(R.id.tvWriteOff).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // setOnClickListener makes the button clickable, so the agreement is checked here too
                if (findViewById<CheckBox>(R.id.selectCheckBox).isChecked) {
                    initData()
                }
            }

        })
        findViewById<TextView>(R.id.textView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Same route, type 10 and extras as the red link built in fontContent, so a tap on
                // the text outside the link opens the same notice page.
                ARouter.getInstance().build("/runtimelibrary/webviewactivity").withInt("type", 10)
                        .withString("urll", "https://www.learning-app.example/apphtml/account-cancel.html")
                        .withString("title", "账号注销须知")
                        .navigation()
            }

        })
    }

    /**
     * Joins aa and bb into one text and gives only the bb part a red colour and a click that opens
     * the notice page; for the call in init the whole sentence is shown and only the bracketed
     * title is tappable. The -1 and the two flags are passed to SpanInfo as they stand.
     */
    private fun fontContent(aa: String, bb: String): SpannableStringBuilder {
        var spanInfoList = ArrayList<TextColorSizeHelper.SpanInfo>()

        spanInfoList.add(TextColorSizeHelper.SpanInfo(
                bb,
                -1,
                Color.parseColor("#FF4747"),
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        ARouter.getInstance().build("/runtimelibrary/webviewactivity").withInt("type", 10)
                                .withString("urll", "https://www.learning-app.example/apphtml/account-cancel.html")
                                .withString("title", "账号注销须知")
                                .navigation()
                    }
                },
                false,
                true
        ))
        return TextColorSizeHelper.getTextSpan(this, aa + bb, spanInfoList)
    }

    private fun initData() {
        var map: HashMap<String, Any> = HashMap<String, Any>()
        // The id goes through toInt() before toString(), so it must convert to an Int; a value of
        // 42 is sent as "42".
        map.put("id", Zsb.uersId.toInt().toString())
        val service = ServiceCreator.create(UserApi::class.java)
        // The request sends the map that getEncryptionMap returns, not the plain map built above,
        // and cancelAccount takes it as a String-to-String map.
        var noticeAuthenMap = CommonEncryptionUtils.getEncryptionMap(
                map
        )
        val observable: Observable<BaseResult<String>> = service.cancelAccount(noticeAuthenMap as HashMap<String, String>)
        // The transformer turns the BaseResult<String> stream into the String stream the
        // Observer<String> below takes.
        val compose = observable.compose(RetrofitUtils.transformer())
        compose.subscribe(object : Observer<String> {

            override fun onSubscribe(d: Disposable) {
                MyLog.Logd("outLogin onSubscribe")
            }

            override fun onNext(t: String) {
                MyLog.Logd("outLogin onNext is ${Gson().toJson(t)}")
                // Session cleared, event posted, then the screen closes; unlike logout in
                // settings, no login screen is opened here.
                Zsb.userExit()
                EventBus.getDefault().post(OutLoginEvent())
                finish()
            }

            // A failure also ends the local session and closes this screen. OutLoginEvent is
            // posted on this path as well.
            override fun onError(e: Throwable) {
                MyLog.Logd("outLogin onError is ${Gson().toJson(e)}")
                Zsb.userExit()
                EventBus.getDefault().post(OutLoginEvent())
                finish()
            }

            // Only logs; all cleanup happens in onNext or onError.
            override fun onComplete() {
                MyLog.Logd("outLogin onComplete")

            }

        })
    }
}
