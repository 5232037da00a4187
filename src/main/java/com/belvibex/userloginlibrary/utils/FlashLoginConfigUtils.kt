/*
 * Builds the authorization page config straight from ShanYanUIConfig.Builder, with none of its
 * options set.
 */
package com.belvibex.userloginlibrary.utils

import android.app.Activity
import com.belvibex.runtimelibrary.common.OnClickListener
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig

/**
 * 一键登录授权页的界面配置。listener 是授权页上“其他方式登录”的点击，授权页打不开时不会触发。
 */
object FlashLoginConfigUtils {

    fun getAuthThemeConfigBuilderFromSp(activity: Activity?, listener: OnClickListener<Int>): ShanYanUIConfig {
        return ShanYanUIConfig.Builder().build()
    }
}
