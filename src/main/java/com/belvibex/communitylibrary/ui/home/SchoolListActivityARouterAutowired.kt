/*
 * Copies intent extras into a SchoolListActivity: "type" into type and "majorId" into majorid,
 * each keeping the field's current value when the extra is absent.
 */
package com.belvibex.communitylibrary.ui.home

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SchoolListActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as SchoolListActivity<*>
        // type!! throws if type is null before injection.
        substitute.type = substitute.intent.getIntExtra("type", substitute.type!!)
        substitute.majorid = substitute.intent.getIntExtra("majorId", substitute.majorid)
    }
}
