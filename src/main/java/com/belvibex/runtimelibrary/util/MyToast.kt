/*
 * Shows short messages through one shared Toast held in a file-level variable, so each new message
 * replaces the toast already in use. showToast acts only when called on the main thread, while
 * showToastOnUiThread and showToastOnUiThreadNetWork post their work to Zsb.handler. The network
 * variant inflates a custom layout into the shared toast and sets a flag, which makes the plain
 * variants cancel and rebuild the toast instead of calling setText on it.
 */
package com.belvibex.runtimelibrary.util

import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.Zsb

private var toast: Toast? = null

/** True while the shared toast carries the custom view set by showToastOnUiThreadNetWork. */
private var toastHasCustomView = false

/**
 * Called off the main thread, this does nothing: no message is shown or queued.
 */
fun showToast(content: String, duration: Int = Toast.LENGTH_SHORT) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        // A toast that still carries the inflated custom view is cancelled and rebuilt with
        // makeText rather than updated in place.
        if (toast == null || toastHasCustomView) {
            toast?.cancel()
            toast = Toast.makeText(Zsb.applicationContext, content, duration)
            toastHasCustomView = false
        } else {
            toast?.setText(content)
        }
        toast?.show()
    }
}

@JvmOverloads
fun showToastOnUiThread(content: String, duration: Int = Toast.LENGTH_SHORT) {
    // Can be called from any thread; the shared toast is only read or changed inside the posted
    // block.
    Zsb.handler.post {
        if (toast == null || toastHasCustomView) {
            toast?.cancel()
            toast = Toast.makeText(Zsb.applicationContext, content, duration)
            toastHasCustomView = false
        } else {
            toast?.setText(content)
        }
        toast?.show()
    }
}

/**
 * JvmName is needed because both the extension and showToast compile to static methods taking
 * (String, Int), which would clash for Java callers.
 */
@JvmName("showToastOf")
fun String.showToast(duration: Int = Toast.LENGTH_SHORT) = showToast(this, duration)

@JvmName("showToastOnUiThreadOf")
fun String.showToastOnUiThread(duration: Int = Toast.LENGTH_SHORT) = showToastOnUiThread(this, duration)

fun showToastOnUiThreadNetWork(content: String, duration: Int = Toast.LENGTH_SHORT) {
    Zsb.handler.post {
        val contentView = LayoutInflater.from(Zsb.applicationContext).inflate(R.layout.show_toast_net_work, null)
        val tvContent = contentView.findViewById<TextView>(R.id.tvContent)
        tvContent.text = content

        // An existing toast is reused even when makeText created it; its view is replaced below.
        if (toast == null){
            toast = Toast(Zsb.applicationContext)
        }
        toast!!.setDuration(duration)
        // The gravity, offset and view set here stay on the shared toast until showToast or
        // showToastOnUiThread replaces it.
        toast!!.setGravity(Gravity.BOTTOM, 0, 180)
        toast!!.view = contentView
        toastHasCustomView = true

        toast?.show()
    }
}
