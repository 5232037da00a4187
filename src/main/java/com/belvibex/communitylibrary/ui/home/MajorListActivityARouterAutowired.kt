/*
 * Copies intent extras into MajorListActivity's fields, using each field's current value as the
 * default. An absent extra therefore leaves type at 1, home at 0 and schoolId at -1. hotmajorData
 * reads the "hotmajorInfo" key and becomes null when that extra is absent.
 */
package com.belvibex.communitylibrary.ui.home

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.communitylibrary.ui.home.model.HotMajorDataBean

// ARouter looks this injector up by its class name.
public class `MajorListActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as MajorListActivity<*>
    substitute.type = substitute.intent.getIntExtra("type", substitute.type!!)
    substitute.home = substitute.intent.getIntExtra("home", substitute.home!!)
    substitute.schoolId = substitute.intent.getIntExtra("schoolId", substitute.schoolId)
    substitute.hotmajorData = substitute.intent.getSerializableExtra("hotmajorInfo") as HotMajorDataBean?
  }
}
