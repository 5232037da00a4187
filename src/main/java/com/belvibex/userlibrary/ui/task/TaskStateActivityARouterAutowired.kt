/*
 * Sets TaskStateActivity.type from the intent's int extra "type". The field's existing value
 * serves as the default.
 */
package com.belvibex.userlibrary.ui.task

import com.alibaba.android.arouter.facade.template.ISyringe

// 从 Intent 中注入 type 参数
class `TaskStateActivity$$ARouter$$Autowired` : ISyringe {

    override fun inject(target: Any?) {
        val substitute = target as TaskStateActivity
        substitute.type = substitute.intent.getIntExtra("type", substitute.type)
    }
}
