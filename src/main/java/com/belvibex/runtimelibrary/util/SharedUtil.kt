/*
 * Wraps the app's default SharedPreferences with typed save and read overloads keyed by string,
 * and looks the preferences up from Zsb.applicationContext on each call. Writes use apply, so the
 * in-memory value changes at once and the write to disk happens in the background with no error
 * reported. The object also holds shareInterface, which calls the share endpoint of Api through
 * ServiceCreator and only logs what comes back.
 */
package com.belvibex.runtimelibrary.util

import android.preference.PreferenceManager
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.ui.Api
import com.google.gson.Gson
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

object SharedUtil {

    /**
     * The overload is chosen by the static type of value. Reading a key back with another type
     * throws ClassCastException; for example, save("n", 1) followed by read("n", 1L) fails inside
     * getLong.
     */
    fun save(key: String, value: Boolean) {
        val editor = PreferenceManager.getDefaultSharedPreferences(Zsb.applicationContext).edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    fun save(key: String, value: Float) {
        val editor = PreferenceManager.getDefaultSharedPreferences(Zsb.applicationContext).edit()
        editor.putFloat(key, value)
        editor.apply()
    }

    fun save(key: String, value: Int) {
        val editor = PreferenceManager.getDefaultSharedPreferences(Zsb.applicationContext).edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun save(key: String, value: Long) {
        val editor = PreferenceManager.getDefaultSharedPreferences(Zsb.applicationContext).edit()
        editor.putLong(key, value)
        editor.apply()
    }

    fun save(key: String, value: String) {
        val editor = PreferenceManager.getDefaultSharedPreferences(Zsb.applicationContext).edit()
        editor.putString(key, value)
        editor.apply()
    }

    /**
     * defValue comes back only when the key is absent, not when it holds a value of another type.
     */
    fun read(key: String, defValue: Boolean): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(Zsb.applicationContext).getBoolean(key, defValue)
    }

    fun read(key: String, defValue: Float): Float {
        return PreferenceManager.getDefaultSharedPreferences(Zsb.applicationContext).getFloat(key, defValue)
    }

    fun read(key: String, defValue: Int): Int {
        return PreferenceManager.getDefaultSharedPreferences(Zsb.applicationContext).getInt(key, defValue)
    }

    fun read(key: String, defValue: Long): Long {
        return PreferenceManager.getDefaultSharedPreferences(Zsb.applicationContext).getLong(key, defValue)
    }

    /**
     * The return type is nullable, so callers must handle null even though a non-null default is
     * passed.
     */
    fun read(key: String, defValue: String): String? {
        return PreferenceManager.getDefaultSharedPreferences(Zsb.applicationContext).getString(key, defValue)
    }

    /**
     * 是否包含某个key
     */
    fun contains(key: String): Boolean {
        // True for a key of any stored type.
        return PreferenceManager.getDefaultSharedPreferences(Zsb.applicationContext).contains(key)
    }

    /**
     * Removes one key; a missing key leaves the preferences unchanged.
     */
    fun clear(key: String) {
        val editor = PreferenceManager.getDefaultSharedPreferences(Zsb.applicationContext).edit()
        editor.remove(key)
        editor.apply()
    }

    /**
     * Wipes every key in the default preferences file, including keys written by other code that
     * uses the same file.
     */
    fun clearAll() {
        val editor = PreferenceManager.getDefaultSharedPreferences(Zsb.applicationContext).edit()
        editor.clear()
        editor.apply()
    }

    /**
     * 分享
     */
    fun shareInterface() {

        // The response passes through RetrofitUtils.transformer before subscription; each callback
        // only writes a debug log.
        ServiceCreator.create(Api::class.java)
            .share()
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getServiceAddress onSubscribe")
                }

                // The response string is received but discarded.
                override fun onNext(t: String) {
                    MyLog.Logd("getServiceAddress onSubscribe")
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("getServiceAddress onError is $e")
                }

                override fun onComplete() {
                    MyLog.Logd("getServiceAddress onComplete")
                }
            })
    }
}
