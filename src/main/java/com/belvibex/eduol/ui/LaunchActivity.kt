/*
 * Startup screen that shows its layout, asks through PermissionX for camera, phone state, storage,
 * audio and fine-location permissions, and routes with ARouter once the request flow ends. It goes
 * either to phone login or to the main screen, then closes itself.
 */
package com.belvibex.eduol.ui

import android.Manifest
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.eduol.R
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.util.MyLog
import com.permissionx.guolindev.PermissionX

class LaunchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch2)
        // Denied permissions get a rationale dialog or a settings dialog. The result callback
        // never reads allGranted or either list, so routing goes ahead whatever the user granted.
        PermissionX.init(this)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE
                        , Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION)
                .onExplainRequestReason { scope, deniedList ->
                    scope.showRequestReasonDialog(deniedList, "应用运行需要一些核心权限,定位等", "确定", "取消")
                }
                .onForwardToSettings { scope, deniedList ->
                    scope.showForwardToSettingsDialog(deniedList, "应用需要一些必要权限,需要去权限管理界面去设置", "确定", "取消")
                }
                .request { allGranted, grantedList, deniedList ->
                    MyLog.Logd("222222")
                    countDown()
                }

    }

    private fun countDown() {
        MyLog.Logd("lllllll")
        // The route depends only on Zsb.token: the exact string "-1" leads to the phone login
        // route, and any other value leads to the main activity route.
        if (Zsb.token == "-1") {
            ARouter.getInstance().build("/userloginlibrary/phoneloginactivity")
                    .navigation();
           } else {
            ARouter.getInstance().build("/applibrary/mainactivity")
                      .navigation();
        }
        // Finishing removes this screen from the back stack, so pressing Back on the next screen
        // does not return here.
        finish()
    }
}
