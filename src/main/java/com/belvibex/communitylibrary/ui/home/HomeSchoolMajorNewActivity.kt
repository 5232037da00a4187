/*
 * Registers this screen under its route path; onCreate only runs the base creation and sets no
 * layout.
 */
package com.belvibex.communitylibrary.ui.home

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.belvibex.runtimelibrary.BaseActivity

@Route(path = "/communitylibrary/SchoolMajorNewActivity")
class HomeSchoolMajorNewActivity : BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
