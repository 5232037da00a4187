/*
 * Counts started activities through lifecycle callbacks registered by init, and tells each
 * registered listener when that count leaves zero or returns to it. init must run before the count
 * tracks anything. A listener added later hears only later transitions.
 */
package com.belvibex.userloginlibrary.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 前后台切换监听：按已启动的 Activity 计数，从 0 到 1 为回到前台，从 1 到 0 为进入后台。
 */
object ForebackUtils {

    interface Listener {
        fun onApplicationEnterForeground(activity: Activity)
        fun onApplicationEnterBackground(activity: Activity)
    }

    private val listeners = ArrayList<Listener>()
    private var startedCount = 0
    private var application: Application? = null

    fun init(application: Application) {
        // A second init with the same Application is ignored, so the callbacks are not registered
        // twice.
        if (this.application === application) return
        this.application = application
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // Post-increment compares the old value, so the step from 0 to 1 is the foreground
                // transition. toList() copies the listeners, so one may unregister itself during
                // the loop.
                if (startedCount++ == 0) listeners.toList().forEach { it.onApplicationEnterForeground(activity) }
            }

            override fun onActivityStopped(activity: Activity) {
                if (--startedCount == 0) listeners.toList().forEach { it.onApplicationEnterBackground(activity) }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun registerListener(listener: Listener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: Listener) {
        listeners.remove(listener)
    }
}
