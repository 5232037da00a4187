/*
 * Hosts the phone login screen and does nothing at creation beyond inflating activity_phone_login.
 * A back press posts UpdataCityInfoEvent, closes the one-key login auth page through
 * OneKeyLoginManager and then finishes this activity.
 */
package com.belvibex.userloginlibrary.ui

import android.os.Bundle

import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.event.UpdataCityInfoEvent
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.userloginlibrary.R
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.permissionx.guolindev.PermissionX

import org.greenrobot.eventbus.EventBus

class PhoneLoginActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_login)
    }

    /**
     * super.onBackPressed() is not called, so finish() is the only exit here, and it runs after
     * the event is posted and the auth page is closed.
     */
    override fun onBackPressed() {
        EventBus.getDefault().post(UpdataCityInfoEvent())
        OneKeyLoginManager.getInstance().finishAuthActivity()
        finish()
    }

    private fun promess() {
        PermissionX.init(this)
                .permissions("android.permission.READ_PHONE_STATE")
                .request { allGranted, grantedList, deniedList ->
                    MyLog.Logd("222222")
                }
    }
}
