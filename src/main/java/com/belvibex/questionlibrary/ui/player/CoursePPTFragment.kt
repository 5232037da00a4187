/*
 * Shows a course document in a PPTFileViewBase placed inside the mSuperFileViewLay frame. A source
 * arrives through setPPTUrl or postData, or through an UpdataEvent that reads coursewareUrl from
 * the host activity. postData clears any earlier display, stores the path and calls ShowTbsFiles,
 * which creates the viewer once and reuses it. Sources containing "http" are downloaded with
 * FileDownloader into an external-storage cache named by an MD5 of the URL and then shown from the
 * download listener; other sources open as local files. An empty source shows the error text
 * instead of the frame.
 */
package com.belvibex.questionlibrary.ui.player

import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Xml
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.belvibex.questionlibrary.R
import com.belvibex.runtimelibrary.BaseFragment
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.util.MyLog
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader

import java.io.File
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import org.greenrobot.eventbus.Subscribe

class CoursePPTFragment : BaseFragment() {
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_course_ppt, container, false)
    }

    /**
     * Holds the last value given to setFilePath; getFilePathAndShowFile reads it to choose between
     * downloading and opening a local file.
     */
    private var filePath: String = ""

    /**
     * Created lazily in ShowTbsFiles and kept for later documents; the download listener also
     * displays into it.
     */
    private var mSuperFileView: PPTFileViewBase? = null

    fun setPPTUrl(url: String){
        postData(url)
    }

    @Subscribe
    fun onEventBus(eventMessage: MessageEvent) {
        when (eventMessage) {
            is UpdataEvent -> {
                // The cast assumes the host is CourseVideoActivity; any other host makes it throw
                // ClassCastException.
                postData((getActivity() as CourseVideoActivity).coursewareUrl)
            }
        }
    }
    /**
     * postData sets this to true and ShowTbsFiles sets it to false after loading, so each postData
     * call attaches and loads at most once.
     */
    private var IfShowTbs = true
    private fun ShowTbsFiles() {
        if (filePath != null && requireView().findViewById<FrameLayout>(R.id.mSuperFileViewLay) != null && IfShowTbs == true) {
            if (null == mSuperFileView) {
                // The viewer is built from an AttributeSet parsed out of this fragment's own
                // layout XML, not inflated.
                val parser = resources.getXml(R.layout.fragment_course_ppt)
                val attrs = Xml.asAttributeSet(parser)
                mSuperFileView = PPTFileViewBase(activity, attrs)
            }
            if (mSuperFileView != null) {
                // The reused viewer is detached first, because a View that still has a parent
                // cannot be added again.
                requireView().findViewById<FrameLayout>(R.id.mSuperFileViewLay).removeAllViews()
                requireView().findViewById<FrameLayout>(R.id.mSuperFileViewLay).addView(mSuperFileView as View?)
                getFilePathAndShowFile(mSuperFileView!!)
            }
            IfShowTbs = false
        }
    }

    fun postData(url: String) {
        // Any document already showing is stopped and removed before the new one loads, so the old
        // one does not stay visible.
        if (this.mSuperFileView != null) {
            this.IfShowTbs = true
            this.mSuperFileView!!.onStopDisplay()
            if (requireView().findViewById<FrameLayout>(R.id.mSuperFileViewLay) != null) {
                requireView().findViewById<FrameLayout>(R.id.mSuperFileViewLay).removeAllViews()
            }
        }
        if (!TextUtils.isEmpty(url)) {
            setFilePath(url)
            // The path is stored even when loading is skipped because the activity is gone or
            // finishing.
            if (this.activity != null && !this.activity!!.isFinishing) {
                this.IfShowTbs = true
                requireView().findViewById<TextView>(R.id.errorTextView).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.mSuperFileViewLay).visibility = View.VISIBLE
                ShowTbsFiles()
            }
        } else {
            requireView().findViewById<TextView>(R.id.errorTextView).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.mSuperFileViewLay).visibility = View.GONE
        }
    }


    private fun getFilePathAndShowFile(mSuperFileView2: PPTFileViewBase) {

        if (getFilePath().contains("http")) {
            downLoadFromNet(getFilePath(), mSuperFileView2)
        } else {
            val fileReaderView = mSuperFileView2
            fileReaderView.displayFile(File(getFilePath()))
        }
    }

    fun setFilePath(fileUrl: String?) {
        // A null argument throws here because of !!.
        filePath = fileUrl!!
    }

    private fun getFilePath(): String {
        return filePath
    }

    private fun downLoadFromNet(url: String, mSuperFileView2: PPTFileViewBase) {
        //1.网络下载、存储路径、
        val cacheFile = getCacheFile(url)
        val file = File(cacheFile)

        if (file.exists()) {
            // A zero-length cache file is deleted and downloaded again.
            if (file.length() <= 0) {
                if (file.delete()) downLoadFromNet(url, mSuperFileView2)
            } else {
                val fileReaderView = mSuperFileView2
                fileReaderView.displayFile(file)
            }
        } else {
            // setPath(cacheFile, false) treats cacheFile as a full file path, not a directory. The
            // task retries once, and progress callbacks are rate-limited, although pending and
            // progress do nothing here.
            FileDownloader.getImpl().create(url)
                    .setPath(cacheFile, false)
                    .setAutoRetryTimes(1)
                    .setCallbackProgressTimes(500)
                    .setMinIntervalUpdateSpeed(1000)
                    .setCallbackProgressMinInterval(1000)
                    .setListener(downloadLIsteners)
                    .start()

        }
    }

    /**
     * A single listener shared by every download this fragment starts; only completed and error
     * change the UI.
     */
    var downloadLIsteners: FileDownloadListener = object : FileDownloadListener() {
        override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {}

        override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {}

        override fun completed(task: BaseDownloadTask) {
            // Completions of tasks bound to a different listener are ignored.
            if (task.listener != this) {
                return
            }

            // The file is shown in the current mSuperFileView field, not in the view that was
            // passed to downLoadFromNet.
            val fileReaderView = mSuperFileView
            if (fileReaderView == null) {
                throw NullPointerException()
            }

            fileReaderView!!.displayFile(File(task.path))
        }

        override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {}

        override fun error(task: BaseDownloadTask, e: Throwable) {
            // The safe calls mean a download that fails after the fragment's view is gone changes
            // nothing instead of crashing.
            view?.findViewById<TextView>(R.id.errorTextView)?.visibility = View.VISIBLE
            view?.findViewById<FrameLayout>(R.id.mSuperFileViewLay)?.visibility = View.GONE
        }

        override fun warn(task: BaseDownloadTask) {
            MyLog.Logd("任务已存在")
        }
    }

    private fun getCacheFile(url: String): String {
        // A given URL always maps to the same name under .CourseVideoPPT, so a repeat request
        // finds the cached file and skips the download.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/.CourseVideoPPT/" + getFileName(url)
    }

    private fun getFileName(url: String): String {
        return hashKey(url) + "." + getFileType(url)
    }

    fun hashKey(key: String): String {
        var cacheKey: String
        try {
            val mDigest = MessageDigest.getInstance("MD5")
            // Kotlin's toByteArray encodes as UTF-8 by default, so the same URL always hashes the
            // same way.
            mDigest.update(key.toByteArray())
            cacheKey = bytesToHexString(mDigest.digest())
        } catch (e: NoSuchAlgorithmException) {
            // This fallback uses String.hashCode, whose decimal form can carry a leading minus
            // sign.
            cacheKey = key.hashCode().toString()
        }

        return cacheKey
    }

    private fun bytesToHexString(bytes: ByteArray): String {
        val sb = StringBuilder()
        for (i in bytes.indices) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff" rather than
            // a sign-extended value. A single digit like "a" gets a leading zero, so each byte
            // always yields two characters.
            val hex = Integer.toHexString(0xFF and bytes[i].toInt())
            if (hex.length == 1) {
                sb.append('0')
            }
            sb.append(hex)
        }
        return sb.toString()
    }

    private fun getFileType(paramString: String?): String {
        // Null or empty input yields an empty extension.
        if (TextUtils.isEmpty(paramString)) return ""

        // The extension is whatever follows the last dot of the last path segment, without query
        // or fragment; with no dot it is empty and the file name ends in a bare dot.
        val name = paramString!!.substringBefore('?').substringBefore('#').substringAfterLast('/')
        val index = name.lastIndexOf('.')
        // For "x/y.tar.gz" the name is "y.tar.gz" and the result is "gz"; for "a.b/file" the name
        // is "file", which has no dot.
        if (index > -1) {
            return name.substring(index + 1)
        }

        return ""
    }
}
