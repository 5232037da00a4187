/*
 * Copies the int extra "type" from the activity's launch intent into its type field. If the extra
 * is absent, the field keeps its current value, which is 0 unless set. The looked-up serialization
 * service is stored but not used for this int field.
 */
package com.belvibex.userlibrary.ui.follower

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Injects the "type" intent extra into [FollowOrFollwersActivity].
 */
class `FollowOrFollwersActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        val targetcom = target as FollowOrFollwersActivity
        val intent = targetcom.intent

        targetcom.type = intent.getIntExtra("type", targetcom.type)

    }
}
