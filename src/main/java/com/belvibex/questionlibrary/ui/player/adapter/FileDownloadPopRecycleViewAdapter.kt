/*
 * Lists a chapter's videos in a RecyclerView, shows each video's cached or in-progress download
 * state, and starts a FileDownloader task when a row's download icon is tapped. Binding records
 * which holder currently shows which URL in mConvertViews. The shared downloadLIsteners callbacks
 * receive only a task, so they find the row by task.url through Upshow and rewrite its status
 * label. Starting a download also stores a filled copy of videoInfo through DBManager. Later
 * callbacks push byte counts to FileDownloader's database and report completion to DBManager. When
 * Upshow finds no holder for a URL, it clears the map and a full rebind rebuilds it.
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
import com.belvibex.questionlibrary.model.Video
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
import com.liulishuo.filedownloader.model.FileDownloadStatus

import java.io.File

/**
 * data supplies the rows. videoInfo serves only as a template that is copied for each started
 * download. itemChildClickListener is told (0, "0") after every tap that starts a download.
 */
class FileDownloadPopRecycleViewAdapter(
    val context: Context,
    var data: List<Video>,
    var videoInfo: VideoInfo,
    private val itemChildClickListener: OnItemViewClickListener<String>
) :
    RecyclerView.Adapter<FileDownloadPopRecycleViewAdapter.FileDownloadPopRecycleViewAdapterViewHolder>() {


    /**
     * Maps a video URL to the holder currently bound to it. After each bind, no holder appears
     * under more than one URL. Upshow reads it from download callbacks to find the row to relabel.
     */
    private val mConvertViews = LinkedHashMap<String, FileDownloadPopRecycleViewAdapterViewHolder>()
    /**
     * FileDownloader's own task database. The pending, paused and connected callbacks write to it,
     * so stored progress follows what the listener saw.
     */
    private val database: FileDownloadDatabase = CustomComponentHolder.getImpl().databaseInstance
    private val fileDownloader: FileDownloader = FileDownloader.getImpl()


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FileDownloadPopRecycleViewAdapterViewHolder {

        val view =
            LayoutInflater.from(context).inflate(
                R.layout.item_view_filedownload_recycleview_adapter,
                parent,
                false
            )
        return FileDownloadPopRecycleViewAdapterViewHolder(view)

    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(
        holder: FileDownloadPopRecycleViewAdapterViewHolder,
        position: Int
    ) {
        // Each bind drops any entry still pointing at this holder and sets the entry for this URL,
        // so the map follows holder reuse.
        mConvertViews.values.removeAll { it === holder }
        mConvertViews[data[position].videoUrl] = holder
        holder.titleTextView.text = data[position].videoTitle
        // A missing duration shows a placeholder time instead of the text "null".
        if (data[position].duration != null) {
            holder.timeTextView.text = "时长:${data[position].duration}"
        } else {
            holder.timeTextView.text = "时长:--:--"
        }

        // Chooses between the download icon and a status label from the stored record before the
        // click handler is attached.
        IsDownloadStatus(holder, data[position])
        holder.downloadImageView.setOnClickListener {
            // The target file sits under the app's external files dir in ChapterVideoCache, named
            // from the title with spaces removed. For example, title "Lesson 1" gives
            // .../ChapterVideoCache/Lesson1.mp4.
            val localPath = Zsb.applicationContext.getExternalFilesDir(null)!!
                .absolutePath.toString() + File.separator + "ChapterVideoCache/" + data[position].videoTitle.replace(
                " ",
                ""
            ) + ".mp4"
            MyLog.Logd("localPath is $localPath")
            // createDownload runs first, so the task id returned by start() is the id stored as
            // videoDownloadId in the record.
            insertVideoInfo(
                data[position],
                createDownload(
                    data[position].videoUrl,
                    localPath,
                    holder
                ), localPath
            )
            // Fires with fixed arguments after each tap, whatever later happens to the task.
            itemChildClickListener.onItemViewClick(0, "0")
        }

    }

    /**
     * Fills a copy() of the adapter's videoInfo from the tapped Video and the new task id, then
     * passes it to DBManager.insertOneVideoInfo. IsDownloadStatus later finds this record by video
     * id.
     */
    private fun insertVideoInfo(
        videosBeanX: Video, videoDownloadId: Int,
        localPath: String
    ) {

        val mVideoInfo = videoInfo.copy()
        mVideoInfo.videoId = videosBeanX.id
        mVideoInfo.videoName = videosBeanX.videoTitle
        mVideoInfo.videoDownloadUrl = videosBeanX.videoUrl
        mVideoInfo.videoLocatePath = localPath
        mVideoInfo.videoDownloadId = videoDownloadId
        mVideoInfo.videoTime = videosBeanX.duration
        // 0 is the value IsDownloadStatus treats as unfinished, sending it to setVideoStatue for
        // live state. completed() later calls updataOneCompleteVideoInfo with the task URL.
        mVideoInfo.videoStatus = 0
        mVideoInfo.videoType = 1
        mVideoInfo.pptUrl = videosBeanX.coursewareUrlName

        DBManager.getInstance().insertOneVideoInfo(mVideoInfo)
        DBManager.getInstance().searchOneVideoInfo()
    }


    inner class FileDownloadPopRecycleViewAdapterTitleViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
    }


    inner class FileDownloadPopRecycleViewAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
        var downloadImageView: ImageView = itemView.findViewById(R.id.downloadImageView)
        var downloadStatusTextView: TextView = itemView.findViewById(R.id.downloadStatusTextView)
        var timeTextView: TextView = itemView.findViewById(R.id.timeTextView)
    }

    /**
     * Starts a task that writes to localPath as a file; false means the path is not a directory.
     * The task retries once and throttles progress callbacks to at most 500, at least a second
     * apart. The holder goes in as the tag and the shared listener handles events. Returns the
     * task id from start().
     */
    private fun createDownload(
        videoDownloadUrl: String?,
        localPath: String?,
        holder: FileDownloadPopRecycleViewAdapterViewHolder
    ): Int {
        return fileDownloader.create(videoDownloadUrl).setPath(
            localPath,
            false
        ).setAutoRetryTimes(1).setCallbackProgressTimes(500)
            .setMinIntervalUpdateSpeed(1000).setCallbackProgressMinInterval(1000).setTag(
                holder
            ).setListener(downloadLIsteners).start()
    }

    /**
     * With no DBManager record for the video id, the row shows the download icon. With a record,
     * the icon is hidden and a label shows instead. videoStatus 1 reads as finished, and 0 defers
     * to setVideoStatue for FileDownloader's live status.
     */
    private fun IsDownloadStatus(
        holder: FileDownloadPopRecycleViewAdapterViewHolder,
        item: Video
    ) {
        var itemId = item.id
        var itemDownload = DBManager.getInstance().searchOneVideoInfoByVideoId(itemId)
        if (itemDownload != null) {
            itemDownload.videoStatus
            holder.downloadStatusTextView.visibility = View.VISIBLE
            holder.downloadImageView.visibility = View.GONE

            if (itemDownload.videoStatus == 1) {
                holder.downloadStatusTextView.text = "下载完成"
            } else if (itemDownload.videoStatus == 0) {
                setVideoStatue(holder.downloadStatusTextView, itemDownload)
            }
        } else {
            holder.downloadStatusTextView.visibility = View.GONE
            holder.downloadImageView.visibility = View.VISIBLE
        }


    }

    /**
     * Turns the FileDownloader status of the stored download id into a label. started and progress
     * share one label. INVALID_STATUS uses the paused label, as does a pending task for which
     * replaceListener returns 0.
     */
    private fun setVideoStatue(textView: TextView, videoInfo: VideoInfo) {
        val status = FileDownloader.getImpl().getStatusIgnoreCompleted(
            videoInfo.videoDownloadId
        )
        if (status == FileDownloadStatus.pending) {
            // A pending task that takes this listener back is shown as paused
            if (FileDownloader.getImpl().replaceListener(
                    videoInfo.videoDownloadId, downloadLIsteners
                ) == 0
            ) {
                textView.text = "已经暂停"
            } else {
                textView.text = "等待下载"
            }
        } else if (status == FileDownloadStatus.started) {
            textView.text = "正在下载"
        } else if (status == FileDownloadStatus.progress) {
            textView.text = "正在下载"
        } else if (status == FileDownloadStatus.paused) {
            textView.text = "已经暂停"
        } else if (status == FileDownloadStatus.error) {
            textView.text = "下载失败"
        } else if (status == FileDownloadStatus.warn) {
            textView.text = "下载资源相同"
        } else if (status == FileDownloadStatus.retry) {
            textView.text = "正在重新连接"
        } else if (status == FileDownloadStatus.blockComplete) {
            textView.text = "下载完成"

        } else if (status == FileDownloadStatus.completed) {
            textView.text = "已缓存"

        } else if (status == FileDownloadStatus.INVALID_STATUS) {
            textView.text = "已经暂停"

        } else {
            textView.text = "下载任务已存在"

        }


    }

    /**
     * One listener object shared by every row. Each callback that compares task.listener with this
     * ignores tasks carrying another listener. It then sends its label through Upshow, which picks
     * the row by URL.
     */
    var downloadLIsteners: FileDownloadListener = object : FileDownloadListener() {
        override fun warn(task: BaseDownloadTask?) {

            Upshow(task, "任务已存在")
            MyLog.Logd("任务已存在")

        }

        // Shows a toast and the row label first, then updates the DBManager record keyed by the
        // task URL. This is the only callback that marks a download finished there.
        override fun completed(task: BaseDownloadTask) {
            if (task.listener !== this) {
                return

            }

            showToastOnUiThread("已缓存")
            Upshow(task, "已缓存")
            MyLog.Logd("已缓存")
            DBManager.getInstance().updataOneCompleteVideoInfo(task.url)
            DBManager.getInstance().searchOneVideoInfo()
        }

        // Writes a model built from the task's current fields into FileDownloader's database. The
        // row label is left as it is.
        override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {

            if (task.listener !== this) {
                return
            }
            val fileDownloadModel =
                setFileDownLoadMode(task, soFarBytes, totalBytes)
            if (database != null) {
                database!!.update(fileDownloadModel)
            }
        }

        // Logging happens before the listener check, so errors from tasks with other listeners are
        // logged too. downloadError classifies the cause. Codes 3 and 4 share one message, and -1
        // keeps the default network message.
        override fun error(task: BaseDownloadTask, e: Throwable) {
            MyLog.Logd("downloadLIsteners e ${Gson().toJson(e)}")
            if (task.listener !== this) {
                return

            }

            var msg = "网络异常"
            when (downloadError(task.errorCause)) {
                1 -> msg = "磁盘空间不足"
                2 -> msg = "任务已存在"
                3 -> msg = "网络异常"
                4 -> msg = "网络异常"
                5 -> msg = "移动网络停止下载"
            }

            showToastOnUiThread(msg)
            Upshow(task, msg)
            MyLog.Logd(msg)
        }

        override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
            if (task!!.listener !== this) {
                return

            }
            Upshow(task, "正在下载")
            MyLog.Logd("正在下载")

        }

        // Stores soFarBytes as the paused offset for the task id before relabeling the row.
        override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
            if (task!!.listener !== this) {
                return

            }
            if (database != null) {
                database!!.updatePause(task.id, soFarBytes.toLong())
            }
            Upshow(task, "已经暂停")
            MyLog.Logd("已经暂停")


        }

        override fun started(task: BaseDownloadTask?) {
            super.started(task)
            if (task!!.listener !== this) {
                return

            }
            Upshow(task, "正在下载")
            MyLog.Logd("正在下载")
        }

        // Once connected, records total size, etag and file name for the task id in
        // FileDownloader's database.
        override fun connected(
            task: BaseDownloadTask, etag: String?,
            isContinue: Boolean, soFarBytes: Int, totalBytes: Int
        ) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes)
            if (task!!.listener !== this) {
                return

            }
            Upshow(task, "正在获取资源")
            MyLog.Logd("正在获取资源")
            if (database != null) {
                database!!.updateConnected(
                    task.id,
                    totalBytes.toLong(),
                    task.etag,
                    task.filename
                )
            }
        }

    }

    /**
     * Builds a snapshot of the task as a FileDownloadModel for a database update. errMsg is set
     * only when the task has an errorCause; otherwise it keeps the new model's default.
     */
    private fun setFileDownLoadMode(
        task: BaseDownloadTask, soFarBytes: Int,
        totalBytes: Int
    ): FileDownloadModel {
        val fileDownloadModel = FileDownloadModel()
        fileDownloadModel.id = task.id
        fileDownloadModel.setUrl(task.url)
        fileDownloadModel.setPath(task.path, task.isPathAsDirectory)
        fileDownloadModel.status = task.status
        fileDownloadModel.filename = task.filename
        fileDownloadModel.soFar = soFarBytes.toLong()
        fileDownloadModel.total = totalBytes.toLong()
        if (task.errorCause != null) {
            fileDownloadModel.errMsg = task.errorCause.toString()
        }
        fileDownloadModel.eTag = task.etag
        return fileDownloadModel
    }

    /**
     * A null task is ignored. When a holder is mapped to task.url, the label replaces the icon in
     * that row. When none is mapped, the whole map is dropped and every row rebinds, which refills
     * the map through onBindViewHolder and recomputes labels from stored state.
     */
    fun Upshow(task: BaseDownloadTask?, msg: String?) {

        if (task == null) {

            return
        }

        val holder = mConvertViews[task.url]
        if (holder != null) {
            holder.downloadStatusTextView.text = msg
            holder.downloadStatusTextView.visibility = View.VISIBLE
            holder.downloadImageView.visibility = View.GONE

        } else {
            // Avoid the unexpected case that the convertView is null, get the
            // convertView again to set the status.

            mConvertViews.clear()
            notifyDataSetChanged()

        }
    }


    /**
     * Classifies an error by searching its toString() for exception class names in a fixed order,
     * so the first match wins. The codes are out of space 1, path conflict 2, HTTP 3,
     * give-up-retry 4 and network policy 5, with -1 for anything else or null. For example, text
     * containing FileDownloadHttpException returns 3.
     */
    fun downloadError(e: Throwable?): Int {
        val resultStatus: Int
        val msg = e?.toString() ?: ""

        var pos = msg.indexOf("FileDownloadOutOfSpaceException")
        if (pos != -1) {
            resultStatus = 1
            return resultStatus

        }

        pos = msg.indexOf("PathConflictException")
        if (pos != -1) {
            resultStatus = 2
            return resultStatus

        }

        pos = msg.indexOf("FileDownloadHttpException")
        if (pos != -1) {
            resultStatus = 3
            return resultStatus

        }

        pos = msg.indexOf("FileDownloadGiveUpRetryException")
        if (pos != -1) {
            resultStatus = 4
            return resultStatus

        }

        pos = msg.indexOf("FileDownloadNetworkPolicyException")
        if (pos != -1) {
            resultStatus = 5
            return resultStatus

        }
        resultStatus = -1
        return resultStatus


    }


}
