package com.belvibex.runtimelibrary.ui.pictureselect

import android.Manifest
import android.os.Build
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.R
import com.permissionx.guolindev.PermissionX

@Route(path = "/runtimelibrary/pictureorvideoactivity")
class PictureOrVideoActivity : BaseActivity() {
    companion object {
        const val SELECT_PICTURE = 1
        const val SELECT_VIDEO = 2
    }

    @JvmField
    var type: Int = -1//-1 非法  1 选择图片  2选择视频
    @JvmField
    var maxSelect: Int = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picture_or_video)
        // The view is built inside the callback. Below Android 13 a denied storage read closes the
        // screen, as the fragments' media scan fails without it; from 13 on that permission is never
        // granted and the scan runs without it.
        PermissionX.init(this)
            .permissions(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .request { allGranted, grantedList, deniedList ->
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && Manifest.permission.READ_EXTERNAL_STORAGE in deniedList) {
                    finish()
                } else {
                    ininView()
                }
            }
    }

    private fun ininView() {
        if (supportFragmentManager.findFragmentById(R.id.frameLayout) != null) return
        // Read again with -1 as default; any value other than SELECT_PICTURE, -1 included, opens
        // the video fragment.
        type = intent.getIntExtra("type", -1)
        if (type == SELECT_PICTURE) {
            supportFragmentManager.beginTransaction()
                .add(R.id.frameLayout, PictureSelectFragment(maxSelect)).commit()
        } else {
            supportFragmentManager.beginTransaction().add(R.id.frameLayout, VideoSelectFragment())
                .commit()
        }
    }
}
