/*
 * Builds the settings screen: on creation it fills in the cache size and version label and wires
 * each row to an action. Most rows only open another screen by an ARouter path, and several pass
 * an int "type" extra to one shared web view screen. Clearing the cache runs after a confirm
 * dialog on a worker thread and then re-reads the size. Logging out calls outLogin, and on either
 * a value or an error it ends the local session, posts OutLoginEvent, opens phone login and closes
 * this screen.
 */
package com.belvibex.userlibrary.ui.setting

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.event.OutLoginEvent
import com.belvibex.runtimelibrary.util.DeviceInfo
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.dialog.BaseDialog
import com.belvibex.runtimelibrary.util.dialog.MessageDialog
import com.belvibex.runtimelibrary.widget.SwitchButton
import com.belvibex.userlibrary.R
import com.belvibex.userlibrary.api.UserApi
import com.belvibex.userlibrary.util.CacheDataManager
import com.google.gson.Gson

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus

class SettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView looks every view up by id, so it must run after setContentView; before that the
        // lookups return null and the setters throw.
        setContentView(R.layout.activity_setting)
        initView()

    }

    private fun initView() {

        // The size is read once here; the label changes again only when the clear-cache path below
        // re-reads it.
        findViewById<TextView>(R.id.cacheTextView).text = CacheDataManager.getTotalCacheSize(this)
        findViewById<TextView>(R.id.versionTextView).text = "当前版本v${DeviceInfo.getVersionName}"

        // The switch shows the saved choice before its changes are listened to
        findViewById<SwitchButton>(R.id.sv_wifi).isChecked = Zsb.wifi
        findViewById<SwitchButton>(R.id.sv_wifi).setOnToggleChanged(object : SwitchButton.OnToggleChanged {
            override fun onToggle(on: Boolean) {
                // Each toggle writes straight to Zsb.wifi, with no confirmation and no server
                // call.
                Zsb.wifi = on
            }

        })

        findViewById<LinearLayout>(R.id.writeoffLinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ARouter.getInstance().build("/userlibrary/writeoffactivity").navigation()
            }

        })

        findViewById<TextView>(R.id.userSDK).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The web view screen picks its page from the int type; this screen sends 4, 3 and
                // 2 from its three document rows.
                ARouter.getInstance().build("/runtimelibrary/webviewactivity").withInt("type", 4).navigation()
            }
        })

        findViewById<LinearLayout>(R.id.clearCacheLinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MessageDialog.Builder(this@SettingActivity)
                        .setTitle("清除缓存")
                        .setMessage("是否清除缓存")
                        .setConfirm(getString(R.string.common_confirm))
                        .setCancel(getString(R.string.common_cancel))
                        .setListener(object : MessageDialog.OnListener {
                            // Only confirm is handled; cancelling just closes the dialog and
                            // leaves the cache as it is.
                            override fun onConfirm(dialog: BaseDialog?) {
                                // Clear on a worker thread, then refresh the shown size on the UI thread
                                Thread(object : Runnable {
                                    override fun run() {
                                        // Runs off the UI thread so a large cache does not block
                                        // the screen; the thread keeps a reference to this
                                        // activity until it ends.
                                        CacheDataManager.clearAllCache(this@SettingActivity)
                                        // Views may only be changed on the UI thread, so the new
                                        // size is posted to the label instead of being set from
                                        // the worker.
                                        findViewById<TextView>(R.id.cacheTextView).post(object : Runnable {
                                            override fun run() {
                                                findViewById<TextView>(R.id.cacheTextView).text = CacheDataManager.getTotalCacheSize(this@SettingActivity)
                                            }

                                        })
                                    }

                                }).start()
                            }
                        })
                        .show()
            }

        })
        findViewById<LinearLayout>(R.id.aboutLinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ARouter.getInstance().build("/userlibrary/aboutactivity").navigation()
            }

        })
        findViewById<TextView>(R.id.userSafeTextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ARouter.getInstance().build("/userlibrary/accountsafeactivity").withInt("type", 2).navigation()
            }
        })
        findViewById<TextView>(R.id.userMessagenegotiate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ARouter.getInstance().build("/runtimelibrary/webviewactivity").withInt("type", 3).navigation()
            }
        })
        findViewById<TextView>(R.id.userMessagePrivacy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ARouter.getInstance().build("/runtimelibrary/webviewactivity").withInt("type", 2).navigation()
            }
        })
        findViewById<TextView>(R.id.exitTextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each tap creates the service and starts its own request and subscription.
                val outLogin = ServiceCreator.create(UserApi::class.java).outLogin()
                // The transformer yields a stream of String, which is the type the Observer below
                // expects.
                val compose = outLogin.compose(RetrofitUtils.transformer())
                compose.subscribe(object : Observer<String> {
                    override fun onComplete() {
                        // Only logs; the session is ended in onNext or onError, not here.
                        MyLog.Logd("outLogin onComplete")

                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("outLogin onSubscribe")
                    }

                    // Success and failure run the same four steps in the same order, so the user
                    // is logged out locally whatever the server answers; finish comes last, after
                    // the login screen is requested.
                    override fun onNext(t: String) {
                        MyLog.Logd("outLogin onNext is ${Gson().toJson(t)}")
                        Zsb.userExit()
                        EventBus.getDefault().post(OutLoginEvent())
                        ARouter.getInstance().build("/userloginlibrary/phoneloginactivity").navigation()
                        finish()
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("outLogin onError is ${Gson().toJson(e)}")
                        Zsb.userExit()
                        EventBus.getDefault().post(OutLoginEvent())
                        ARouter.getInstance().build("/userloginlibrary/phoneloginactivity").navigation()
                        finish()
                    }

                })
            }

        })
    }

    /**
     * Closes this screen when an OutLoginEvent arrives through the base class hook, such as the
     * one the write-off screen posts after cancelling an account.
     */
    override fun onMessageEvent(messageEvent: MessageEvent) {
        if (messageEvent is OutLoginEvent) {
            finish()
        }
    }
}
