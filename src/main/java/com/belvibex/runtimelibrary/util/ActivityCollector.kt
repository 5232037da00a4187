/*
 * Keeps a process-wide list of weak references to activities so that all of them, the newest, or
 * those with a matching class name can be finished without the list keeping them alive.
 */
package com.belvibex.runtimelibrary.util

import android.app.Activity

import java.lang.ref.WeakReference

object ActivityCollector {

    /**
     * Entries stay in insertion order, so the last index holds the most recently added activity.
     */
    private val activityList = ArrayList<WeakReference<Activity>>()
    private const val TAG = "ActivityCollector"

    fun size(): Int {
        return activityList.size
    }

    fun add(weakRefActivity: WeakReference<Activity>) {
        activityList.add(weakRefActivity)
        MyLog.Logd("1111111add activity name is " + weakRefActivity.get()!!.localClassName)
        for(activity : WeakReference<Activity> in activityList){
            MyLog.Logd("add activity name is " + activity.get()?.localClassName)
        }
    }

    fun remove(weakRefActivity: WeakReference<Activity>) {
        // Removal compares by reference identity, so callers must pass the same WeakReference
        // instance they added.
        activityList.remove(weakRefActivity)
        MyLog.Logd("222222rem activity name is " + weakRefActivity.get()!!.localClassName)
        for(activity : WeakReference<Activity> in activityList){
            MyLog.Logd("rem activity name is " + activity.get()?.localClassName)
        }
    }

    fun finishAll() {
        if (activityList.isNotEmpty()) {
            for (activity in activityList) {
                val realActivity = activity.get()
                // A cleared reference or an activity that is already finishing is skipped.
                if (realActivity!=null && !realActivity.isFinishing) {
                    realActivity.finish()
                }
            }
            activityList.clear()
        }
    }

    fun finishTop() {
        if (activityList.isNotEmpty()) {
            // With three entries this reads index 2, the latest added.
            val activity: Activity? = activityList[size() - 1].get()
            if (activity!=null&&!activity.isFinishing) {
                activity.finish()
            }
        }
    }

    fun finishMainActivity() {
        if (activityList.isNotEmpty()) {
            for (activity in activityList) {
                MyLog.Logd("activity name is " + activity.get()?.localClassName)
                // Any class name containing the marker matches, so one pass can finish several
                // entries.
                if (activity.get()?.localClassName?.contains("MainActivity") == true) {
                    activity.get()?.finish()
                }
            }
        }
    }
}
