/*
 * Touch listener that consumes nothing, returning false so views handle touches as usual.
 */
package com.belvibex.communitylibrary.ui.home

import android.view.MotionEvent
import android.view.View

object PopupTouchInterceptor:View.OnTouchListener{
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        return false
    }
}
