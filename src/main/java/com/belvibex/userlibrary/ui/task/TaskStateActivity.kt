/*
 * Shows an explanation screen whose content depends on the type field. Type 2 shows the first two
 * cards under the title 签到说明, and any other value shows the last two under 任务说明.
 */
package com.belvibex.userlibrary.ui.task

import android.os.Bundle
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.common.OnClickListener
import com.belvibex.userlibrary.R

import kotlinx.android.synthetic.main.activity_task_state.*

//任务说明
class TaskStateActivity : BaseActivity() {
    // Marked for ARouter's Autowired injection from an extra named type. If no value is injected
    // it stays 0, which selects the 任务说明 branch.
    @Autowired
    @JvmField
    var type = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_state)

        //标题设置
        toolbarCustomToolBar.setShow(true, false)
        toolbarCustomToolBar.setLeftImg(R.mipmap.toorbar_back_icon)
        toolbarCustomToolBar.setLeftClickListener(object:OnClickListener<String>{
            override fun onClick(data: String) {
                finish()
            }
        })

        // Both branches set the visibility of all four cards, so exactly two of them show whatever
        // the layout's defaults are.
        if (type==2){
            cvStateOne.visibility = View.VISIBLE
            cvStateTwo.visibility = View.VISIBLE
            cvStateThree.visibility = View.GONE
            cvStateFour.visibility = View.GONE

            toolbarCustomToolBar.setCustomTitle("签到说明")
        }else{
            cvStateOne.visibility = View.GONE
            cvStateTwo.visibility = View.GONE
            cvStateThree.visibility = View.VISIBLE
            cvStateFour.visibility = View.VISIBLE

            toolbarCustomToolBar.setCustomTitle("任务说明")
        }

    }
}
