/*
 * Copies a HomeDetailActivity's route extras into its fields when ARouter injects it: type as an
 * int, and the three beans as Serializable extras cast to their types.
 */
package com.belvibex.communitylibrary.ui.home

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.communitylibrary.ui.home.model.CommentInfoDataBean
import com.belvibex.communitylibrary.ui.home.model.HomeQuestionCommunityInfoDataBean
import com.belvibex.runtimelibrary.model.CommunityListItemDataBean

// Fills the HomeDetailActivity fields from its intent extras; ARouter finds this class by name.
class `HomeDetailActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    // The target must be a HomeDetailActivity; any other object makes this cast throw.
    val substitute = target as HomeDetailActivity
    // A missing type extra keeps the field's current value as the default.
    substitute.type = substitute.intent.getIntExtra("type", substitute.type)

    // A missing extra gives null through the nullable cast, so these bean fields may stay null.
    substitute.consultData = substitute.intent.getSerializableExtra("consultData") as CommentInfoDataBean?

    substitute.questionData = substitute.intent.getSerializableExtra("questionData") as HomeQuestionCommunityInfoDataBean?

    substitute.communityListItemDataBean = substitute.intent.getSerializableExtra("communityListItemDataBean") as CommunityListItemDataBean?

  }
}
