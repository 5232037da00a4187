/*
 * Fills UserInfoActivity.userInfo from the launching Intent's "userinfo" serializable extra when
 * ARouter injects it. A missing extra leaves the field null.
 */
package com.belvibex.userlibrary.ui.userpage

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.runtimelibrary.model.FollwersRow

// 从 Intent 中注入 userinfo 参数
class `UserInfoActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService =  ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        // The cast throws ClassCastException if the target is not a UserInfoActivity.
        val substitute = target as UserInfoActivity
        substitute.userInfo =
            substitute.intent.getSerializableExtra("userinfo") as FollwersRow?
    }
}
