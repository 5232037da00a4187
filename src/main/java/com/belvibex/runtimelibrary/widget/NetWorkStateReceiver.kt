package com.belvibex.runtimelibrary.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

import com.belvibex.runtimelibrary.event.NetworkChangeEvent

import org.greenrobot.eventbus.EventBus

/**
 * 网络变化广播：收到 CONNECTIVITY_ACTION 后用 EventBus 发出 NetworkChangeEvent(0 无网络，1 WiFi，2 其他网络)。
 */
class NetWorkStateReceiver : BroadcastReceiver() {

    /**
     * CONNECTIVITY_ACTION is sticky, so one event with the current state is also posted right
     * after each registerReceiver.
     */
    @Suppress("DEPRECATION")
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ConnectivityManager.CONNECTIVITY_ACTION) return
        EventBus.getDefault().post(NetworkChangeEvent(getNetworkState(context)))
    }

    @Suppress("DEPRECATION")
    private fun getNetworkState(context: Context): Int {
        val manager = context.applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return NO_NETWORK
        val info = manager.activeNetworkInfo
        if (info == null || !info.isConnected) return NO_NETWORK
        return if (info.type == ConnectivityManager.TYPE_WIFI) WIFI else OTHER_NETWORK
    }

    companion object {
        private const val NO_NETWORK = 0
        private const val WIFI = 1
        private const val OTHER_NETWORK = 2
    }
}
