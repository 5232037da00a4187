/*
 * Runs an in-app update flow. It compares a version code from a JSON message with a local one,
 * then downloads the APK named by the message's URL into a cache folder and hands it to the
 * package installer. Two main-looper Handlers carry the work: handler parses the version message
 * and opens the notice or download dialog, and downloadApkThread posts DOWNLOAD, DOWNLOAD_FINISH
 * or DOWNLOAD_ERROR codes to mHandler, which updates the progress views and starts installation.
 * mContext, urlapk, mSavePath, progress and cancelUpdate are shared between the UI thread and the
 * download thread. Either UpdateManager(...) or getPathApk must run first so that mContext is set.
 */
package com.belvibex.runtimelibrary.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.FileProvider

import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.event.UpManageEvent

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Both Handler fields use the no-argument Handler constructor, which binds to the creating
 * thread's Looper, so an instance must be built on a thread that has one, normally the main
 * thread.
 */
class UpdateManager {
    val CRAPPLICARIONID: String get() = "com.belvibex.eduol"

    private var mContext: Activity? = null
    /**
     * When true, the user is asked before downloading and may cancel. When false, the download
     * starts at once unless the APK is already on disk.
     */
    var isup = false
    var urlapk: String? = null

    /**
     * Percentage written by the download thread and read by mHandler on DOWNLOAD.
     */
    private var progress = 0
    /**
     * Set only by the cancel button. It is checked once per 1024-byte chunk, so a cancelled
     * download stops without sending DOWNLOAD_FINISH.
     */
    private var cancelUpdate = false
    var versionCode = 0
    var serviceCode = 0

    private var mDownloadDialog: Dialog? = null
    /**
     * Always set to sdpath + "download" before use, both when checking for an existing APK and
     * when downloading.
     */
    var mSavePath: String? = null
    var tViewpr: TextView? = null
    private var mProgress: ProgressBar? = null
    /**
     * Message codes sent from downloadApkThread to mHandler.
     */
    private val DOWNLOAD = 1
    private val DOWNLOAD_FINISH = 2
    private val DOWNLOAD_ERROR = 3
    /**
     * Set only by getPathApk, from the activity's external cache directory.
     */
    var sdpath = ""

    /**
     * This is an ordinary method, not a constructor, so it must be called explicitly before
     * isUpdate or showNoticeDialog dereference mContext.
     */
    fun UpdateManager(context: Activity, isup1: Boolean) {
        this.isup = isup1
        mContext = context
    }

    /**
     * Reads the local version code, then lets BcdThread post a message under the key "upjson" to
     * handler.
     */
    fun isUpdate() {
        versionCode = getVersionCode(mContext)
        BcdThread("upjson").start()
    }

    private fun showNoticeDialog(vstr: String) {
        if (!isup) {
            try {
                // When the APK file already exists in the download folder, no dialog is shown and
                // nothing is downloaded.
                if (!getDowloadApkName()) showDownloadDialog(vstr)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            val builder = AlertDialog.Builder(mContext)
            builder.setTitle(mContext!!.getString(R.string.main_updata_now) + vstr)
            builder.setMessage(mContext!!.getString(R.string.main_updata_now_sure))
            builder.setPositiveButton(mContext!!.getString(R.string.main_updata_now_up)
            ) { dialog, which ->
                dialog.dismiss()
                getPermission(vstr)
            }

            builder.setNegativeButton(mContext!!.getString(R.string.cancel)
            ) { dialog, which -> dialog.dismiss() }

            val noticeDialog = builder.create()
            noticeDialog.show()
        }
    }


    /**
     * Entry point that skips the version check: it stores the activity and the URL, sets sdpath,
     * then opens the download dialog directly.
     */
    fun getPathApk(context: Activity, vstr: String, pathApk: String) {

        this.mContext = context
        this.urlapk = pathApk

        sdpath = mContext!!.externalCacheDir.toString() + File.separator + "/"
        getPermission(vstr)
    }

    /**
     * Only delegates to showDownloadDialog, and no runtime permission is requested here.
     */
    fun getPermission(vstr: String) {
        showDownloadDialog(vstr)
    }

    /**
     * The dialog is not cancelable by back or outside taps. Its views are kept in fields so that
     * mHandler can update them, and the download starts as soon as it is shown.
     */
    private fun showDownloadDialog(vstr: String) {
        val builder = AlertDialog.Builder(mContext)
        builder.setTitle(mContext!!.getString(R.string.main_updata_top) + vstr)
        builder.setCancelable(false)
        val v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null)
        mProgress = v.findViewById<View>(R.id.update_progress) as ProgressBar
        tViewpr = v.findViewById<View>(R.id.txt_progress) as TextView
        builder.setView(v)
        // A cancel button exists only in the confirmed (isup) flow.
        if (isup) {
            builder.setNegativeButton(mContext!!.getString(R.string.main_updata_cancel_up)
            ) { dialog, which ->
                dialog.dismiss()
                cancelUpdate = true
            }
        }
        mDownloadDialog = builder.create()
        mDownloadDialog!!.show()
        downloadApk()
    }

    private fun downloadApk() {
        downloadApkThread().start()
    }

    /**
     * 安装APK文件
     */
    fun InstallApk() {
        val mSavePath = mSavePath
        var urlapk = urlapk
        // The file name is the URL text after the last '/', for example ".../files/app-2.apk"
        // gives "app-2.apk", the same name the download thread writes.
        val start = urlapk!!.lastIndexOf("/") + 1
        val end = urlapk.length
        urlapk = urlapk.substring(start, end)
        val apkFile = File(mSavePath, urlapk)
        // When the file is missing or mContext is null, the else branch still dereferences
        // mContext to build the toast text.
        if (mContext != null && apkFile.exists()) {
            openFile1(apkFile, mContext!!)
        } else {
            showToastOnUiThread(mContext!!.getString(R.string.main__can_not_download3))
        }
    }

    fun openFile(f: File, context: Context) {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Intent.ACTION_VIEW
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //7.0及以上使用此方法
            val apkUri = FileProvider.getUriForFile(context, context.applicationContext.packageName + ".provider", f)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(apkUri, context.contentResolver.getType(apkUri))
        } else {
            intent.setDataAndType(Uri.fromFile(f), getMIMEType(f))
        }
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun openFile1(f: File, context: Context) {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Intent.ACTION_VIEW
        // canRequestPackageInstalls reports whether the user has allowed this app to install
        // packages.
        if (Build.VERSION.SDK_INT >= 26) {
            val b = context.packageManager.canRequestPackageInstalls()
            if (b) {
                val apkUri = FileProvider.getUriForFile(context, context.applicationContext.packageName + ".provider", f)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(apkUri, context.contentResolver.getType(apkUri))

            } else {  //Android 8.0 手机先需要打开允许此应用安装应用的权限
                // Pressing the button only opens settings, so the user must trigger installation
                // again after granting access.
                AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setTitle("安装应用需要打开未知来源权限，请去设置中开启权限")
                        .setPositiveButton("确定")
                        { dialog, which ->
                            try {
                                startInstallPermissionSettingActivity(mContext)
                            } catch (e: java.lang.Exception) {
                                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                mContext!!.startActivityForResult(intent, 999)
                                e.printStackTrace()
                            }
                        }
                        .show()
                return
            }
        } else if (Build.VERSION.SDK_INT >= 24) { //7.0及以上使用此方法
            // FileProvider.getUriForFile needs a provider declared with authority
            // "<package>.provider" whose paths cover the file's directory, otherwise it throws.
            val apkUri = FileProvider.getUriForFile(context, context.applicationContext.packageName + ".provider", f)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(apkUri, context.contentResolver.getType(apkUri))
        } else {
            intent.setDataAndType(Uri.fromFile(f), getMIMEType(f))
        }
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            showToastOnUiThread(mContext!!.getString(R.string.main_updata_nofind))
        }
    }

    /**
     * 开启设置安装未知来源应用权限界面
     *
     * @param context
     */
    fun startInstallPermissionSettingActivity(context: Context?) {
        // The context is cast to Activity further down, so a non-activity context would throw
        // ClassCastException.
        if (context == null) {
            return
        }
        val intent = Intent()
        intent.data = Uri.parse("package:" + context.packageName)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES
        } else {
            intent.action = Settings.ACTION_SECURITY_SETTINGS
        }
        (context as Activity).startActivityForResult(intent, 999)
        // Request code 999 is also posted on the default EventBus so that subscribers can react
        // while the settings screen is open.
        EventBus.getDefault().post(UpManageEvent(999))
    }

    /**
     * 获取文件mimetype
     *
     * @param file
     */
    fun getMIMEType(file: File): String? {
        // Takes the text after the last '.', lowercased, so "Update.APK" gives "apk". A name
        // without a dot yields the whole name, and an unknown extension returns null.
        val fName = file.name
        /* 取得扩展名 */
        val end = fName.substring(fName.lastIndexOf(".") + 1, fName.length).lowercase(Locale.getDefault())
        /* 依扩展名的类型决定MimeType */
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(end)
    }

    /**
     * Receives the version message on the main thread and decides between the update dialog and
     * the up-to-date toast.
     */
    var handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val strUrls = msg.data.getString("upjson")
            // Only a non-empty value under "upjson" is parsed, so an empty string leaves the state
            // unchanged.
            if (strUrls != null && strUrls != "") {
                try {
                    val jo = JSONObject(strUrls)
                    // Expects the keys versionCode (a numeric string), updateUrl and versionName.
                    // A missing key or a non-numeric code throws and is only logged.
                    serviceCode = jo.getString("versionCode").toInt()
                    urlapk = jo.getString("updateUrl")
                    // An update is offered only when the remote code is strictly greater, so an
                    // equal code counts as current.
                    if (serviceCode > versionCode) showNoticeDialog(jo.getString("versionName"))
                    else if (isup) showToastOnUiThread(mContext!!.getString(R.string.main_updata_new))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            super.handleMessage(msg)
        }
    }

    /**
     * 向 handler 发送更新信息的线程
     */
    inner class BcdThread(var DateKey: String) : Thread() {

        /**
         * Message.obtain reuses a pooled message, and the value under DateKey becomes the text
         * that handler parses.
         */
        override fun run() {
            try {
                val msg = Message.obtain()
                msg.data.putString(DateKey, "")
                handler.sendMessage(msg)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns true only when the download folder holds a file whose name equals the URL's last
     * path segment. Other file names are only logged.
     */
    private fun getDowloadApkName(): Boolean {
// 获取文件夹路径
        var urlapk = urlapk
        val start = urlapk!!.lastIndexOf("/") + 1
        val end = urlapk.length
        urlapk = urlapk.substring(start, end)
        mSavePath = sdpath + "download"
        val file = File(mSavePath)
        // A missing folder or an empty listing returns false, which lets the download proceed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && file.exists()) {
            val files = file.listFiles()

            // 如果都没有文件，就退出
            if (files == null || files.size == 0) {
                return false
            }
            for (file1 in files) {
                val upname = file1.name
                if (urlapk == upname) {
                    return true
                }
                Log.e("main", file1.name)
            }
        }

        return false
    }

    /**
     * 下载APK线程
     */
    inner class downloadApkThread : Thread() {
        /**
         * Downloads urlapk into mSavePath, reporting progress through mHandler, and dismisses the
         * dialog after success, error or cancel.
         */
        override fun run() {
            var conn: HttpURLConnection? = null
            var `is`: InputStream? = null
            var fos: FileOutputStream? = null
            try { //判断SD卡是否存在，并且是否具有读写权限
                // When external storage is not mounted, no connection is made and DOWNLOAD_ERROR
                // is sent.
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) { // 获得存储卡的路径
                    mSavePath = sdpath + "download"
                    val url = URL(urlapk)
                    // 创建连接
                    conn = url.openConnection() as HttpURLConnection
                    conn.connect()

                    // 获取文件大小
                    val length = conn.contentLength
                    // 创建输入流
                    `is` = conn.inputStream
                    // An existing folder has its files cleared first, so only one APK is kept. A
                    // missing folder is created with mkdir, which does not create parents.
                    val file = File(mSavePath)

                    // 判断文件目录是否存在
                    try {
                        if (file.exists()) { //存在先清空文件夹
                            fileDelet(file)
                        } else {
                            file.mkdir()
                        }
                    } catch (e: Exception) {
                        file.mkdir()
                        e.printStackTrace()
                    }
                    // 最关键部分，从服务器下载文件
                    val apkFile = File(mSavePath, urlapk!!.substring(urlapk!!.lastIndexOf("/") + 1, urlapk!!.length))
                    fos = FileOutputStream(apkFile)
                    var count = 0
                    // 缓存
                    val buf = ByteArray(1024)
                    // 写入到文件中
                    do {
                        // read returns -1 at end of stream, which ends the loop below before any
                        // write.
                        val numread = `is`.read(buf)
                        // Progress is count divided by contentLength, times 100: after 1024 of
                        // 2048 bytes, 1024/2048*100 gives 50.
                        count += numread
                        // 计算进度条的当前位置
                        progress = (count.toFloat() / length * 100).toInt()
                        // 更新进度条
                        mHandler.sendEmptyMessage(DOWNLOAD)

                        // 下载完成
                        if (numread <= 0) { // 下载完成通知安装
                            // Installation is triggered only through this message, after every
                            // chunk has been written.
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH)
                            break
                        }
                        fos.write(buf, 0, numread) // 写入文件
                    } while (!cancelUpdate) // 点击取消就停止下载.
                    fos.close()
                    `is`.close()
                } else { // 没有SDCard卡
                    mHandler.sendEmptyMessage(DOWNLOAD_ERROR)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showToastOnUiThread(mContext!!.getString(R.string.main__can_not_download3))
            } finally {
                // The finally block closes the streams even after an exception, and closing an
                // already-closed stream here is harmless.
                try { fos?.close() } catch (e: Exception) { e.printStackTrace() }
                try { `is`?.close() } catch (e: Exception) { e.printStackTrace() }
                conn?.disconnect()
            }

            // 取消下载对话框显示
            mDownloadDialog!!.dismiss()
        }
    }

    /**
     * 删除文件夹下所有文件
     *
     * @param filePath
     */
    private fun fileDelet(filePath: File) {
        // Deletes only the plain files directly inside the folder, and subfolders are left in
        // place.
        val files = filePath.listFiles()
        if (files != null && files.size > 0) {
            for (i in files.indices) {
                if (files[i].isFile) {
                    val photoPath = files[i].path
                    val file = File(photoPath)
                    Log.d("photoPath -->> ", file.path)
                    file.delete()
                }
            }
        }
    }

    /**
     * Runs on the main looper, so the progress views and InstallApk are only touched from the UI
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Both views were assigned in showDownloadDialog, and a DOWNLOAD message arriving
                // before that would throw.
                DOWNLOAD -> {
                    // 设置进度条
                    mProgress!!.progress = progress
                    tViewpr!!.text = "正在更新……$progress%"
                }
                // InstallApk rebuilds the path from mSavePath and urlapk, which the download
                // thread has already set.
                DOWNLOAD_FINISH -> // 安装文件
                    InstallApk()
                DOWNLOAD_ERROR -> showToastOnUiThread("未检测到SD卡,检查更新失败")
                else -> {
                }
            }
        }
    }

    /**
     * Returns a fixed value and ignores the context, so the comparison in handler always uses this
     * number as the local version.
     */
    @Suppress("DEPRECATION")
    private fun getVersionCode(context: Context?): Int {
        return 15
    }
}
