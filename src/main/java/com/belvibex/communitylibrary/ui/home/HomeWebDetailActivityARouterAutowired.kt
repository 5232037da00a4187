/*
 * When ARouter injects a HomeWebDetailActivity, this class copies the launch intent's extras into
 * the activity's public fields, using the same key names.
 */
package com.belvibex.communitylibrary.ui.home

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.communitylibrary.ui.home.model.CommentInfoDataBean
import com.belvibex.communitylibrary.ui.home.model.HomeQuestionCommunityInfoDataBean
import com.belvibex.runtimelibrary.model.CommunityListItemDataBean

// ARouter looks this class up by the name "<activity>$$ARouter$$Autowired"
class `HomeWebDetailActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as HomeWebDetailActivity
        // A missing "type" extra keeps the field's current value, -1 by default.
        substitute.type = substitute.intent.getIntExtra("type", substitute.type)
        // A missing extra yields null, which the nullable casts accept. An extra of another class
        // would make the cast throw.
        substitute.consultData = substitute.intent.getSerializableExtra("consultData") as CommentInfoDataBean?
        substitute.questionData = substitute.intent.getSerializableExtra("questionData") as HomeQuestionCommunityInfoDataBean?
        substitute.communityListItemDataBean = substitute.intent.getSerializableExtra("communityListItemDataBean") as CommunityListItemDataBean?
    }
}
