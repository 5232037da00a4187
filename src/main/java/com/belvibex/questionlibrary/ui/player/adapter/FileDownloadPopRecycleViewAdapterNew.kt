/*
 * Shows each course video as a row with its title, its duration, and either a download button or a
 * status label, and downloads videos with FileDownloader. A tap on the button builds a file path
 * in the app's external "ChapterVideoCache" folder and starts a task that reports to the shared
 * downloadLIsteners. It also stores a VideoInfo record through DBManager. Each bound holder is
 * kept in a map keyed by video URL, and listener callbacks use the task's URL to find the visible
 * row and change its label. A row's first status comes from its DBManager record and, for
 * unfinished records, from FileDownloader's live task status.
 */
package com.belvibex.questionlibrary.ui.player.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.model.CourseDataVideoBean
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.ui.download.DBManager
import com.belvibex.runtimelibrary.ui.download.model.VideoInfo
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.showToastOnUiThread
import com.google.gson.Gson
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.database.FileDownloadDatabase
import com.liulishuo.filedownloader.download.CustomComponentHolder
import com.liulishuo.filedownloader.model.FileDownloadModel

import java.io.File

/**
 * data supplies the rows, and videoInfo is the template copied for every new record.
 * itemChildClickListener is called with 0 and "0" after a download has been started.
 */
class FileDownloadPopRecycleViewAdapterNew(
    val context : Context,
    var data: List<CourseDataVideoBean>,
    var videoInfo: VideoInfo,
    private val itemChildClickListener : OnItemViewClickListener<String>
) :
    RecyclerView.Adapter<FileDownloadPopRecycleViewAdapterNew.FileDownloadPopRecycleViewAdapterViewHolder>() {

    /**
     * Set to the tapped row's position on each download click.
     */
    private var positions = 0
    /**
     * Maps a video URL to the holder that shows it. onBindViewHolder keeps at most one entry per
     * holder, and Upshow uses the map to reach a task's row.
     */
    private val mConvertViews: MutableMap<String?, FileDownloadPopRecycleViewAdapterViewHolder?> =
        LinkedHashMap()
    //获取FileDownloadDatabase实例
    private val database: FileDownloadDatabase = CustomComponentHolder.getImpl().databaseInstance

    //获取FileDownloader实例
    private val fileDownloader: FileDownloader = FileDownloader.getImpl()

    //视频下载监听器
    var downloadLIsteners: FileDownloadListener = object : FileDownloadListener() {
        //初始化状态的下载任务，连接这个下载任务，PathConflictException
        override fun warn(task: BaseDownloadTask?) {
            // Unlike the other callbacks, warn changes the row without checking which listener the
            // task uses.
            Upshow(task, "任务已存在")
            MyLog.Logd("任务已存在")
        }

        //处于完成状态的下载任务，通常对于已下载的目标路径已经存在这个文件处于完成状态
        override fun completed(task: BaseDownloadTask) {
            //判断是否是同一个监听者
            if (task.listener !== this) {
                // Tasks that report to another listener are ignored, so only tasks started or
                // re-attached by this adapter change its rows and records.
                return
            }
            showToastOnUiThread("已缓存")
            Upshow(task, "已缓存")
            MyLog.Logd("已缓存")
            // The record is found here by download URL, while IsDownloadStatus looks records up by
            // video id.
            DBManager.getInstance().updataOneCompleteVideoInfo(task.url)
            DBManager.getInstance().searchOneVideoInfo()
        }

        override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
            //判断是否是同一个监听者
            if (task.listener !== this) return
            //处理下载库
            val fileDownloadModel = setFileDownLoadMode(task, soFarBytes, totalBytes)
            // Writes a new FileDownloadModel snapshot, keyed by task id, into FileDownloader's own
            // database.
            database?.update(fileDownloadModel)
        }

        override fun error(task: BaseDownloadTask, e: Throwable) {
            MyLog.Logd("downloadLIsteners e " + Gson().toJson(e))
            //判断是否是同一个监听者
            if (task.listener !== this) {
                return
            }
            // Codes 3 and 4 share the network message, and -1 or any other code falls to else. For
            // example, a FileDownloadNetworkPolicyException cause gives 5.
            val downloadError = downloadError(task.errorCause)
            when (downloadError) {
                1 -> {
                    showToastOnUiThread("磁盘空间不足")
                    Upshow(task, "磁盘空间不足")
                    MyLog.Logd("磁盘空间不足")
                }
                2 -> {
                    showToastOnUiThread("任务已存在")
                    Upshow(task, "任务已存在")
                    MyLog.Logd("任务已存在")
                }
                3, 4 -> {
                    showToastOnUiThread("网络异常")
                    Upshow(task, "网络异常")
                    MyLog.Logd("网络异常")
                }
                5 -> {
                    showToastOnUiThread("移动网络停止下载")
                    Upshow(task, "移动网络停止下载")
                    MyLog.Logd("移动网络停止下载")
                }
                else -> {
                    showToastOnUiThread("网络异常")
                    Upshow(task, "网络异常")
                    MyLog.Logd("网络异常")
                }
            }
        }

        override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
            if (task == null) {
                throw NullPointerException()
            }
            //判断是否是同一个监听者
            if (task.listener !== this) {
                return
            }
            // How often this runs is set by the callback options in createDownload.
            Upshow(task, "正在下载")
            MyLog.Logd("正在下载")
        }

        /**
         * 已暂停的任务
         */
        override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
            if (task == null) {
                throw NullPointerException()
            }
            //判断是否是同一个监听者
            if (task.listener !== this) return
            if (database != null) {
                // Saves the bytes received so far against the task id in the library's database.
                database.updatePause(task.id, soFarBytes.toLong())
            }
            Upshow(task, "已经暂停")
            MyLog.Logd("已经暂停")
        }

        /**
         * 任务已开始
         * @param task
         */
        override fun started(task: BaseDownloadTask?) {
            super.started(task)
            if (task == null) {
                throw NullPointerException()
            }
            //判断是否是同一个监听者
            if (task.listener !== this) return
            Upshow(task, "正在下载")
            MyLog.Logd("正在下载")
        }

        /**
         * 开始下载,获取资源信息
         * @param task
         */
        override fun connected(
            task: BaseDownloadTask?,
            etag: String?,
            isContinue: Boolean,
            soFarBytes: Int,
            totalBytes: Int
        ) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes)
            if (task == null) {
                throw NullPointerException()
            }
            //判断是否是同一个监听者
            if (task.listener !== this) {
                return
            }
            Upshow(task, "正在获取资源")
            MyLog.Logd("正在获取资源")
            if (database != null) {
                // Stores the total length, ETag and file name for the task id once the connection
                // is made.
                database.updateConnected(task.id, totalBytes.toLong(), task.etag, task.filename)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FileDownloadPopRecycleViewAdapterViewHolder {
        // Every row uses the same layout, and viewType is not read.
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.item_view_filedownload_recycleview_adapter, parent, false)
        return FileDownloadPopRecycleViewAdapterViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: FileDownloadPopRecycleViewAdapterViewHolder, position: Int) {
        // A recycled holder may still be mapped under the URL of the row it showed before.
        // Removing it by identity stops callbacks for that old URL from changing the new row.
        mConvertViews.values.removeAll { it === holder }
        // If two rows share a URL, the holder bound last wins.
        mConvertViews[data[position].videoUrl] = holder
        holder.titleTextView.text = data[position].videoTitle
        if (data[position].duration != null){
            holder.timeTextView.text = "时长:" + data[position].duration
        }else{
            holder.timeTextView.text = "时长:--:--"
        }
        IsDownloadStatus(holder,data[position])
        holder.downloadImageView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The click handler captures the position from this bind.
                positions = position
                // Throws a NullPointerException when getExternalFilesDir returns null.
                val cacheFolder = Zsb.applicationContext.getExternalFilesDir(null)!!.absolutePath
                    .toString() + File.separator + "ChapterVideoCache"
                // Only spaces are removed from the title. For example, "Unit 3 Intro" becomes
                // cacheFolder/Unit3Intro.mp4.
                val localPath = (cacheFolder + "/" + data[position].videoTitle.replace(" ", "") + ".mp4")
                MyLog.Logd("localPath is $localPath")
                // A title with path parts such as "../" can resolve outside the cache folder. The
                // tap then does nothing: no task and no record.
                if (!isInsideFolder(File(cacheFolder), localPath)) {
                    return
                }
                val video: CourseDataVideoBean = data[position]
                // The id returned by start() is saved in the record, so setVideoStatue can later
                // query that task and re-attach the listener.
                val videoDownloadId: Int = createDownload(data[position].videoUrl, localPath, holder)
                insertVideoInfo(video, videoDownloadId, localPath)
                // Reads the status again after the insert, so the row changes from the button to a
                // status label.
                IsDownloadStatus(holder,data[position])
                itemChildClickListener.onItemViewClick(0,"0")
                notifyItemChanged(position)
            }
        })
    }

    private fun isInsideFolder(folder: File, path: String): Boolean {
        // Canonical paths resolve ".", ".." and symbolic links before the comparison.
        val base = folder.canonicalFile.path
        val target = File(path).canonicalFile.path
        // The trailing separator makes a sibling such as "ChapterVideoCacheOld/x.mp4" fail the
        // test. The folder path on its own also fails.
        return target.startsWith(base + File.separator)
    }

    /**
     * 向数据库中添加一条视频缓存数据
     *
     * @param localPath
     */
    private fun insertVideoInfo(
        videosBeanX: CourseDataVideoBean,
        videoDownloadId: Int,
        localPath: String
    ) {
        // Any exception while building or inserting the record is printed and swallowed, so the
        // download already started keeps running without a record.
        try {
            //向数据库中添加一条数据
            val newVideoCache = videoInfo.copy()

            newVideoCache.videoId = videosBeanX.id
            newVideoCache.videoName = videosBeanX.videoTitle
            newVideoCache.videoDownloadUrl = videosBeanX.videoUrl
            newVideoCache.videoLocatePath = localPath
            newVideoCache.videoDownloadId = videoDownloadId
            newVideoCache.videoTime = videosBeanX.duration
            // Status 0 marks an unfinished record, and IsDownloadStatus answers it by asking
            // FileDownloader. IsDownloadStatus reads 1 as finished.
            newVideoCache.videoStatus = 0
            newVideoCache.videoType = 1

            DBManager.getInstance().insertOneVideoInfo(newVideoCache)

            DBManager.getInstance().searchOneVideoInfo()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 创建下载任务并返回id资源
     */
    private fun createDownload(
        videoDownloadUrl: String,
        localPath: String,
        holder: FileDownloadPopRecycleViewAdapterViewHolder
    ): Int {
        // The path is a file, not a directory. The task retries once, gets at most 500 progress
        // callbacks at least 1000 ms apart, and updates its speed at most every 1000 ms. It
        // carries the holder as its tag. start() returns the task id.
        return fileDownloader.create(videoDownloadUrl)
            .setPath(localPath, false)
            .setAutoRetryTimes(1)
            .setCallbackProgressTimes(500)
            .setMinIntervalUpdateSpeed(1000)
            .setCallbackProgressMinInterval(1000)
            .setTag(holder)
            .setListener(downloadLIsteners)
            .start()
    }

    //判断当前状态
    private fun IsDownloadStatus(
        holder: FileDownloadPopRecycleViewAdapterViewHolder,
        item: CourseDataVideoBean
    ) {
        val videoId = item.id
        // With no record for the video id, the row shows the download button.
        val videoInfo = DBManager.getInstance().searchOneVideoInfoByVideoId(videoId)
        if (videoInfo != null) {
            val videoStatus = videoInfo.videoStatus
            if (item == null) {
                throw NullPointerException()
            }
            // A record status other than 0 or 1 still shows the label instead of the button, but
            // leaves its text unchanged.
            if (item.id == videoInfo.videoId) {
                holder.downloadStatusTextView.visibility = View.VISIBLE
                holder.downloadImageView.visibility = View.GONE
                if (videoInfo.videoStatus == 1) {
                    holder.downloadStatusTextView.text = "下载完成"
                } else if (videoInfo.videoStatus == 0) {
                    setVideoStatue(holder.downloadStatusTextView, videoInfo)
                    MyLog.Logd("FileDownPop  is " + videoInfo.videoStatus)
                }
            } else {
                holder.downloadStatusTextView.visibility = View.GONE
                holder.downloadImageView.visibility = View.VISIBLE
            }
        } else {
            holder.downloadStatusTextView.visibility = View.GONE
            holder.downloadImageView.visibility = View.VISIBLE
        }
    }

    //当前任务视频状态判断
    private fun setVideoStatue(textView: TextView, videoInfo: VideoInfo) {
        // getStatusIgnoreCompleted returns the library's status value for the saved id. Each value
        // handled below gets its own label, and any other value gets the "task exists" label.
        val status = FileDownloader.getImpl().getStatusIgnoreCompleted(videoInfo.videoDownloadId).toInt()
        if (status == 1) {
            // Re-attaches this adapter's listener to the task, so its callbacks reach this adapter
            // again. A return of 0 means no task took the listener, and the row then reads as
            // paused.
            val replaceListener =
                FileDownloader.getImpl().replaceListener(videoInfo.videoDownloadId, downloadLIsteners)
            if (replaceListener == 0) {
                textView.text = "已经暂停"
            } else {
                textView.text = "等待下载"
            }
        } else if (status == 6) {
            textView.text = "正在下载"
        } else if (status == 3) {
            textView.text = "正在下载"
        } else if (status == -2) {
            textView.text = "已经暂停"
        } else if (status == -1) {
            textView.text = "下载失败"
        } else if (status == -4) {
            textView.text = "下载资源相同"
        } else if (status == 5) {
            textView.text = "正在重新连接"
        } else if (status == 4) {
            textView.text = "下载完成"
        } else if (status == -3) {
            textView.text = "已缓存"
        } else if (status == 0) {
            textView.text = "已经暂停"
        } else {
            textView.text = "下载任务已存在"
        }
    }

    private fun setFileDownLoadMode(
        task: BaseDownloadTask,
        soFarBytes: Int,
        totalBytes: Int
    ): FileDownloadModel {
        // Builds the model from the task's current fields plus the byte counts from the callback.
        // errMsg is set only when the task has an error cause.
        val model = FileDownloadModel()
        model.id = task.id
        model.url = task.url
        model.setPath(task.path, task.isPathAsDirectory)
        model.status = task.status
        model.filename = task.filename
        model.soFar = soFarBytes.toLong()
        model.total = totalBytes.toLong()
        if (task.errorCause != null) {
            model.errMsg = task.errorCause.toString()
        }
        model.eTag = task.etag
        return model
    }

    /**
     * 更新下载的状态
     *
     * @param task
     * @param msg
     */
    fun Upshow(task: BaseDownloadTask?, msg: String) {
        // 可能已经被移除了，这样可能出现view为空的情况
        if (task == null) {
            // A null task changes nothing.
            return
        }
        val holder: FileDownloadPopRecycleViewAdapterViewHolder? = mConvertViews[task.url]
        if (holder != null) {
            holder.downloadStatusTextView.text = msg
            holder.downloadStatusTextView.visibility = View.VISIBLE
            holder.downloadImageView.visibility = View.GONE
        } else {
            // When no bound row has the task's URL, the map is emptied and every row is bound
            // again. This refills the map through onBindViewHolder and redraws each label from the
            // database. It happens on every callback for a row that is not bound.
            mConvertViews.clear()
            notifyDataSetChanged()
        }
    }

    /**
     * 1 存储空间不足
     * 2 任务已存在
     * 3 网络异常
     * 4 下载失败
     * 5 移动网络停止下载
     * -1 其他
     *
     * @param e
     * @return
     */
    fun downloadError(e: Throwable?): Int {
        // Matching is done on substrings of toString(), which normally starts with the exception
        // class name. A null cause becomes "" and gives -1, and 0 is never returned. For example,
        // a FileDownloadHttpException gives 3.
        val cause = e?.toString() ?: ""
        var ret = 0
        if (cause.indexOf("FileDownloadOutOfSpaceException") != -1) {
            ret = 1
        } else if (cause.indexOf("PathConflictException") != -1) {
            ret = 2
        } else if (cause.indexOf("FileDownloadHttpException") != -1) {
            ret = 3
        } else if (cause.indexOf("FileDownloadGiveUpRetryException") != -1) {
            ret = 4
        } else if (cause.indexOf("FileDownloadNetworkPolicyException") != -1) {
            ret = 5
        } else {
            ret = -1
        }
        return ret
    }

    inner class FileDownloadPopRecycleViewAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Each holder looks up its views once, when it is created.
         */
        var titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
        var downloadImageView: ImageView = itemView.findViewById(R.id.downloadImageView)
        var downloadStatusTextView: TextView = itemView.findViewById(R.id.downloadStatusTextView)
        var timeTextView: TextView = itemView.findViewById(R.id.timeTextView)
    }

    inner class FileDownloadPopRecycleViewAdapterTitleViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
    }
}
