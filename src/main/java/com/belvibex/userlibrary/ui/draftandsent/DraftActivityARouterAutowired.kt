/*
 * Copies the intent's int extra "type" into DraftActivity.type, keeping the field's current value
 * when the extra is absent.
 */
package com.belvibex.userlibrary.ui.draftandsent

import com.alibaba.android.arouter.facade.template.ISyringe

// 从 Intent 中注入 type 参数
class `DraftActivity$$ARouter$$Autowired` : ISyringe {

    override fun inject(target: Any?) {
        val substitute = target as DraftActivity
        substitute.type = substitute.intent.getIntExtra("type", substitute.type)
    }
}
