/*
 * A centred XPopup dialog with a lock action and a close icon. Tapping tvLock reports 1 to the
 * caller's listener and then dismisses, while ivClose only dismisses.
 */
package com.belvibex.questionlibrary.ui.courseinfo

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.belvibex.questionlibrary.R
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.lxj.xpopup.core.CenterPopupView

class QuestionLockPop(
    context: Context,
    val onItemViewClickListener: OnItemViewClickListener<Int>,
) : CenterPopupView(context) {
    /**
     * This layout must contain tvLock and ivClose, or the lookups in onCreate fail.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.question_info_pop
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tvLock).setOnClickListener {
            onItemViewClickListener.onItemViewClick(1)
            dismiss()
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
    }
}
