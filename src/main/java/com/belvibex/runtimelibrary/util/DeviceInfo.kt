/*
 * Reads display size, package details and device details through the application context held by
 * Zsb, returning pixel counts or strings. Each package or device getter starts from the same
 * fallback string and keeps it when its lookup throws, so a failed lookup yields that value
 * instead of an exception. The screen getters choose between real and plain metrics by a version
 * check.
 */
package com.belvibex.runtimelibrary.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager

import com.belvibex.runtimelibrary.Zsb
import com.quxianggif.core.util.AndroidVersion

object DeviceInfo {

    fun getScreenWidth(): Int {
        val windowManager = Zsb.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        // When this check passes, getRealMetrics reports the full display including system bars;
        // otherwise getMetrics may leave out the area taken by system decorations.
        if (AndroidVersion.hasJellyBeanMR1()) {
            windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        } else {
            windowManager.defaultDisplay.getMetrics(displayMetrics)
        }
        return displayMetrics.widthPixels
    }

    fun getScreenHeight(): Int {
        val windowManager = Zsb.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        if (AndroidVersion.hasJellyBeanMR1()) {
            windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        } else {
            windowManager.defaultDisplay.getMetrics(displayMetrics)
        }
        return displayMetrics.heightPixels
    }

    fun getGetVersionCode(): String {
        // This fallback is returned when the package lookup throws NameNotFoundException.
        var versionCode = "未知"
        val manager = Zsb.applicationContext.packageManager
        try {
            versionCode = manager.getPackageInfo(Zsb.applicationContext.packageName, 0).versionCode.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionCode
    }

    val getVersionName: String get() {
        var versionName = "未知"
        val manager = Zsb.applicationContext.packageManager
        try {
            versionName = manager.getPackageInfo(Zsb.applicationContext.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName
    }

    val getAppName: String get() {
        var appName = "未知"
        try {
            // A label given as literal text instead of a resource leaves labelRes at 0, so
            // getString throws and the catch keeps the fallback.
            val labelRes = Zsb.applicationContext.packageManager.getPackageInfo(Zsb.applicationContext.packageName, 0).applicationInfo.labelRes
            appName = Zsb.applicationContext.resources.getString(labelRes)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return appName
    }

    val getDevicesName: String get() {
        var devicesName = "未知"
        try {
            // Brand and model are joined with no separator, so brand "A" and model "B" give "AB".
            devicesName = Build.BRAND + Build.MODEL
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return devicesName
    }
}
