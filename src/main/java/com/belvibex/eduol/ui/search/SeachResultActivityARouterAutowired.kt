/*
 * Copies the intent's searchContent extra into the activity, keeping the activity's current value
 * when that extra is absent.
 */
package com.belvibex.eduol.ui.search

import com.alibaba.android.arouter.facade.template.ISyringe

// 从 Intent 中注入 searchContent 参数
class `SeachResultActivity$$ARouter$$Autowired` : ISyringe {

    override fun inject(target: Any?) {
        val substitute = target as SeachResultActivity
        substitute.searchContent = substitute.intent.getStringExtra("searchContent") ?: substitute.searchContent
    }
}
