// Stand-in for GifFun's core NetworkUtil utility (com.quxianggif.core.util, never published to any
// registry): only the members this app calls.
package com.quxianggif.core.util

import android.content.Context
import android.net.ConnectivityManager
import com.belvibex.runtimelibrary.Zsb

/** Network state of the device, read from ConnectivityManager. */
object NetworkUtil {

    private const val TYPE_NOT_CONNECTED = 0
    private const val TYPE_WIFI = 1
    private const val TYPE_MOBILE = 2
    private const val TYPE_OTHER = 3

    /**
     * The active network: 0 = no connected network, 1 = Wi-Fi, 2 = mobile data, 3 = another kind
     * of network (e.g. ethernet).
     */
    @Suppress("DEPRECATION")
    fun getConnectivityStatus(): Int {
        val manager = Zsb.applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        if (info == null || !info.isConnected) {
            return TYPE_NOT_CONNECTED
        }
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> TYPE_WIFI
            ConnectivityManager.TYPE_MOBILE -> TYPE_MOBILE
            else -> TYPE_OTHER
        }
    }
}
