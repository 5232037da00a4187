/*
 * Opens the city selection screen through its ARouter path on any click.
 */
package com.belvibex.questionlibrary.ui.course

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter

internal object SelectCityClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        ARouter.getInstance().build("/runtimelibrary/selectcityactivity").navigation()
    }
}
