/*
 * Lists cached videos in a RecyclerView, and each row shows a download progress bar, size and
 * percent text, a status label and an optional selection checkbox. Binding a row registers its
 * holder under the video's download URL and reads stored progress from the FileDownloader database
 * or service. It also reattaches the shared downloadLIsteners to running tasks, and that
 * listener's callbacks find rows by task URL to redraw them. Tapping a row outside selection mode
 * starts, pauses, resumes or restarts the download based on its current status, and each new
 * task's id is written back through DBManager. checkBoxShow and checkBoxHine switch selection
 * mode, and selected rows are tracked by adapter position.
 */
package com.belvibex.runtimelibrary.ui.download.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.ui.download.DBManager
import com.belvibex.runtimelibrary.ui.download.DefaultDialog
import com.belvibex.runtimelibrary.ui.download.model.PopViewBean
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
import com.lxj.xpopup.XPopup
import java.io.File

class VideoCacheProgressActivityRecycleViewAdapter(
    context: Activity,
    list: ArrayList<VideoInfo>,
    onItemViewClickListener: OnItemViewClickListener<VideoInfo>
) : RecyclerView.Adapter<VideoCacheProgressActivityRecycleViewAdapter.ContentRecyclerViewItem>() {

    private lateinit var context: Activity
    private lateinit var onItemViewClickListener: OnItemViewClickListener<VideoInfo>
    private lateinit var dataLists: ArrayList<VideoInfo>
    /**
     * When true, rows show the checkbox and row taps go to onItemViewClick. When false, the
     * checkbox is hidden and taps drive the download through DownSelect.
     */
    var select = false
    /**
     * Row holders keyed by download URL. Progress and status callbacks only carry the task, so
     * they find the row to update through task.url. The holder most recently bound for a URL is kept.
     */
    private val mConvertViews: MutableMap<String, ContentRecyclerViewItem> = LinkedHashMap()
    var selectPosition = HashSet<Int>()//存储选中 item position 的集合
    /**
     * FileDownloader's own download model store, taken from its component holder in init. It is
     * read for progress on bind, written on pause and purged by removeTask.
     */
    private lateinit var database: FileDownloadDatabase
    init {
        this.context = context
        this.dataLists = list
        this.onItemViewClickListener = onItemViewClickListener
        database = CustomComponentHolder.getImpl().databaseInstance
    }

    /**
     * One listener instance, shared by every task this adapter creates and by tasks adopted
     * through replaceListener. Most callbacks return early unless the task's listener is this very
     * object, so events from tasks bound to other listeners leave these rows alone.
     */
    var downloadLIsteners: FileDownloadListener = object : FileDownloadListener() {
        override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
            if (task.listener !== this) {
                return
            }
            Upshow(task, context.getString(R.string.main__waiting))
        }
        override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
            if (task.listener !== this) {
                return
            }
            val url = task.url //获取当前链接
            val convertView = mConvertViews[url]
            if (convertView != null) {
                convertView.downloadscheduleProgress.max = totalBytes
                convertView.downloadscheduleProgress.progress = soFarBytes
                // Bytes become megabytes rounded to two decimals: 5,242,880 of 10,485,760 bytes
                // shows 5.0M/10.0M and 50%.
                val tempSoFarBytes = soFarBytes / 1024.0f / 1024.0
                val tempTotalBytes = totalBytes / 1024.0f / 1024.0
                convertView.downloadscheduleTextView.text =
                    (Math.round(tempSoFarBytes * 100).toFloat() / 100).toString() + "M/" + (Math.round(
                        tempTotalBytes * 100
                    ) / 100.0f).toString() + "M"
                convertView.progressTextView
                    .text = (Math.round(tempSoFarBytes / tempTotalBytes * 100).toInt()
                    .toString()) + "%"
                // Speed is rounded to two places, so 123.456 becomes 123.46KB/s. The same text is
                // also stored in the view's tag.
                val tagText = (Math.round(task.speed * 100f) / 100.0f).toString() + "KB/s"
                convertView.courseInfoTextView.text = tagText
                convertView.courseInfoTextView.tag = tagText
            } else {
                // No holder is registered for this URL, so the list is reloaded from DBManager and
                // redrawn, and the rebind registers holders again.
                updateShow(false)
            }
        }

        override fun error(task: BaseDownloadTask, e: Throwable) {
            MyLog.Logd("downloadLIsteners e " + Gson().toJson(e))
            if (task.listener !== this) {
                return
            }
            // downloadError maps the cause to a code by its class name. An unknown cause gives -1,
            // which keeps the default message.
            val type = downloadError(task.errorCause)
            var toastString = "网络异常"
            when (type) {
                1 -> toastString = "磁盘空间不足"
                2 -> toastString = "任务已存在"
                3 -> toastString = "网络异常"
                4 -> toastString = "网络异常"
                5 -> toastString = "移动网络停止下载"
            }
            showToastOnUiThread(toastString)
            Upshow(task, toastString)
            MyLog.Logd(toastString)
        }

        override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
            if (task!!.listener !== this) {
                return
            }
            if (database != null) {
                // Stores the paused byte count, so a later bind reads the right progress from the
                // database model.
                database!!.updatePause(task!!.id, soFarBytes.toLong())
            }
            Upshow(task,context.getString(R.string.main__paused)
            )
            MyLog.Logd(context.getString(R.string.main__paused))
        }

        override fun warn(task: BaseDownloadTask) {
            Upshow(task, "任务已存在")
            MyLog.Logd("任务已存在")
        }

        override fun completed(task: BaseDownloadTask) {
            if (task!!.listener !== this) {
                return
            }
            showToastOnUiThread("已缓存")
            MyLog.Logd("已缓存")
            // Marks the video complete by URL before the reload, so the reloaded list already
            // carries the completed state.
            DBManager.getInstance().updataOneCompleteVideoInfo(task!!.url)
            updateShow(true)
        }

        override fun started(task: BaseDownloadTask?) {
            super.started(task)
            if (task!!.listener !== this) {
                return
            }
            Upshow(task,context.getString(R.string.main__getting_resource)
            )
            MyLog.Logd(context.getString(R.string.main__getting_resource))
        }

        override fun connected(
            task: BaseDownloadTask?,
            etag: String?,
            isContinue: Boolean,
            soFarBytes: Int,
            totalBytes: Int
        ) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes)
            if (task!!.listener !== this) {
                return
            }
            Upshow(task,context.getString(R.string.main__getting_resource)
            )
            MyLog.Logd(context.getString(R.string.main__getting_resource))
        }
    }


    /**
     * Replaces the list reference without copying it and leaves selectPosition as it is.
     */
    fun setDataLists(list: ArrayList<VideoInfo>) {
        dataLists = list
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ContentRecyclerViewItem {
        return ContentRecyclerViewItem(
            LayoutInflater.from(context)
                .inflate(
                    R.layout.itemview_video_cache_progress_recycleview_adapter,
                    parent,
                    false
                )
        )
    }

    override fun getItemCount(): Int {
        return dataLists.size
    }

    override fun onBindViewHolder(holder: ContentRecyclerViewItem, position: Int) {
        val videoInfo = dataLists[position]
        val url = videoInfo.videoDownloadUrl
        // Keeps one URL per holder. When a recycled holder comes back for a new URL, its old entry
        // is removed first, so callbacks for the old URL stop writing into this row. For example,
        // holder H bound to URL A and then rebound to B leaves only B -> H.
        var convertView = mConvertViews[url]
        if (convertView !== holder) {
            mConvertViews.values.remove(holder)
            mConvertViews[url] = holder
            convertView = holder
        }
        holder!!.title.text = videoInfo.videoName
        //由于 progress 调用时是通过 url 从mConvertViews 中获取当前的 convertView 的所以需要将convertView相应的内容一开始便执行下
        downloadProgress(videoInfo, convertView!!)
        //check box 的展示及是否选中
        if (select) {
            holder.selectCheckBox.visibility = View.VISIBLE
        } else {
            holder.selectCheckBox.visibility = View.GONE
        }
        // Clearing the listener before setting isChecked stops the previous position's listener
        // from firing and changing selectPosition for the wrong row.
        holder.selectCheckBox.setOnCheckedChangeListener(null)
        holder.selectCheckBox.isChecked = selectPosition.contains(position) //全选的时候状态决定 check box 的状态
        // These lambdas capture the bind-time position, and both selectPosition and the click
        // callback work by that position.
        holder.parentView.setOnClickListener {
            onItemViewClickListener.onItemViewClick(
                position,
                dataLists[position]
            )
        }
        holder.selectCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                selectPosition.add(position)
            } else {
                selectPosition.remove(position)
            }
            // Reports the new selection count after each toggle.
            onItemViewClickListener.onItemViewClick(selectPosition.size)
        }
        // Outside selection mode this replaces the click listener set just above, so a row tap
        // controls the download instead of reporting a click.
        setBackgroundOnClickListener(holder,videoInfo)
    }

    /**
     * 获取选中item position 集合
     */
    fun getSelectPositionSet() : HashSet<Int>{
        // Returns the live set, so callers see the adapter's selection and can change it.
        return selectPosition
    }

    /**
     * The set is emptied here and filled with every position, bound or not.
     */
    fun selectAll(){
        selectPosition.clear()
        selectPosition.addAll(dataLists.indices)
        notifyDataSetChanged()
        // Reports the full count, for example 5 for a list of 5 items.
        onItemViewClickListener.onItemViewClick(selectPosition.size)
    }

    /**
     * Leaves selection mode: the rebind hides the checkboxes and the selection is emptied, and no
     * count is reported to the listener.
     */
    fun checkBoxHine(){
        select = false
        selectPosition.clear()
        notifyDataSetChanged()
    }

    /**
     * Enters selection mode with an empty selection, so the rebind shows every checkbox unchecked.
     */
    fun checkBoxShow(){
        select = true
        selectPosition.clear()
        notifyDataSetChanged()
    }

    /**
     * Looks up each row view once at creation, so binding and the listener callbacks reuse the
     * references.
     */
    class ContentRecyclerViewItem(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        lateinit var parentView : View
        lateinit var selectCheckBox: CheckBox
        lateinit var image: ImageView
        lateinit var progressTextView: TextView
        lateinit var title: TextView
        lateinit var courseInfoTextView: TextView
        lateinit var downloadscheduleTextView: TextView
        lateinit var downloadscheduleProgress: ProgressBar

        init {
            parentView = itemView
            selectCheckBox = itemView.findViewById<View>(R.id.selectCheckBox) as CheckBox
            image = itemView.findViewById<View>(R.id.image) as ImageView
            progressTextView = itemView.findViewById<View>(R.id.progressTextView) as TextView
            title = itemView.findViewById<View>(R.id.title) as TextView
            courseInfoTextView = itemView.findViewById<View>(R.id.courseInfoTextView) as TextView
            downloadscheduleTextView =
                itemView.findViewById<View>(R.id.downloadscheduleTextView) as TextView
            downloadscheduleProgress =
                itemView.findViewById<View>(R.id.downloadscheduleProgress) as ProgressBar
        }
    }

    private fun setBackgroundOnClickListener(
        holder: ContentRecyclerViewItem,
        videoInfo: VideoInfo
    ) {
        if (!select) {
            DownSelect(holder, videoInfo, holder.courseInfoTextView)
        }
    }

    private fun DownSelect(
        holder: ContentRecyclerViewItem,
        videoInfo: VideoInfo,
        tvText2: TextView
    ) {
        // The status is read at tap time rather than at bind time, so the action follows the
        // task's current state. INVALID_STATUS starts a new task, started and progress pause, and
        // paused creates a task again to resume. Error, warn and unrecognised states ask before
        // removeTask restarts from scratch, and retry only updates the label.
        holder.parentView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Taps are ignored while the activity is finishing, so no download or dialog
                // starts then.
                if (!context.isFinishing) {
                    val status = FileDownloader.getImpl()
                        .getStatusIgnoreCompleted(videoInfo.videoDownloadId)
                    if (status == FileDownloadStatus.INVALID_STATUS) {
                        createDownLoad(videoInfo)
                        tvText2.text = context.getString(R.string.main__downloading)
                    } else if (status == FileDownloadStatus.started) {
                        tvText2.text = context.getString(R.string.main__paused)
                        FileDownloader.getImpl().pause(videoInfo.videoDownloadId)
                    } else if (status == FileDownloadStatus.progress) {
                        tvText2.text = context.getString(R.string.main__paused)
                        FileDownloader.getImpl().pause(videoInfo.videoDownloadId)
                    } else if (status == FileDownloadStatus.pending) {
                        tvText2.text = context.getString(R.string.main__paused)
                        // If pause returns 0, the pending task's model is cleared and a new task
                        // is created in its place. Otherwise the row stays labelled paused.
                        if (FileDownloader.getImpl()
                                .pause(videoInfo.videoDownloadId) == 0
                        ) {
                            FileDownloader.getImpl()
                                .clear(videoInfo.videoDownloadId, "")
                            tvText2.text = context.getString(R.string.main__pending)
                            createDownLoad(videoInfo)
                        } else {
                            tvText2.text = context.getString(R.string.main__paused)
                        }
                    } else if (status == FileDownloadStatus.paused) {
                        tvText2.text = context.getString(R.string.main__downloading)
                        createDownLoad(videoInfo)
                    } else if (status == FileDownloadStatus.error) {
                        XPopup.Builder(context)
                            .asCustom(
                                DefaultDialog(context,
                                    PopViewBean().setTitle("下载意外中断，是否重试").setBtnYesName("确定")
                                        .setBtnNoName("取消"),object :
                                        DefaultDialog.OnPopClick {
                                        override fun onClick() {
                                            // Confirming deletes the download model and the
                                            // file, then downloads again from scratch into the
                                            // same cached record.
                                            removeTask(videoInfo)
                                        }

                                        override fun onCancle() {}
                                    })).show()
                    } else if (status == FileDownloadStatus.warn) {
                        XPopup.Builder(context)
                            .asCustom(
                                DefaultDialog(context,
                                    PopViewBean().setTitle(context.getString(R.string.cache_down_load_again)).setBtnYesName("确定")
                                        .setBtnNoName("取消"),object :
                                        DefaultDialog.OnPopClick {
                                        override fun onClick() {
                                            removeTask(videoInfo)
                                        }

                                        override fun onCancle() {}
                                    })).show()
                    } else if (status == FileDownloadStatus.retry) {
                        tvText2.text = context.getString(R.string.main__retrying_connect_resource)
                    } else {
                        tvText2.text = context.getString(R.string.cache_down_error_1)
                        XPopup.Builder(context)
                            .asCustom(
                                DefaultDialog(context, PopViewBean().setTitle("下载意外中断，是否重试").setBtnYesName("确定").setBtnNoName("取消"),
                                    object :
                                        DefaultDialog.OnPopClick {
                                        override fun onClick() {
                                            removeTask(videoInfo)
                                        }

                                        override fun onCancle() {}
                                    })).show()
                    }
                }
            }

        })
    }

    /**
     * Order matters: the download database entry goes first, then the partial file, and only then
     * a fresh task is started. The DBManager record stays, and the new task's id replaces the
     * stored one.
     */
    fun removeTask(videoInfo: VideoInfo){
        if (database != null) {
            database!!.remove(videoInfo.videoDownloadId)
        }
        var file = File(videoInfo.videoLocatePath)
        if (!file.exists()) {
            file = File(videoInfo.videoLocatePath)
        }
        // isFile is false for a missing path or a directory, so only an existing regular file is
        // deleted.
        if (file.isFile) {
            file.delete()
        }
        file.exists()
        // The new task's id is saved by the DBManager update inside createDownLoad.
        createDownLoad(videoInfo)
    }

    private fun downloadProgress(
        videoInfo: VideoInfo,
        cacheConvertView: ContentRecyclerViewItem
    ) {
        // Progress comes from the database model when one exists for the id, and otherwise from
        // FileDownloader's getSoFar and getTotal.
        var fileDownloadModel: FileDownloadModel? = null
        MyLog.Logd(
            "videoInfo.videoDownloadId is " + videoInfo.videoDownloadId
        )
        MyLog.Logd("database is " + (database == null))
        if (database != null) {
            fileDownloadModel = database!!.find(videoInfo.videoDownloadId)
        }
        var soFarBytes: Int
        var totalBytes: Int
        val soFarLong: Long
        val totalLong: Long
        // 数据库中有记录时取其进度，否则向下载服务查询
        if (fileDownloadModel != null) {
            soFarLong = fileDownloadModel.soFar
            totalLong = fileDownloadModel.total
        } else {
            soFarLong = FileDownloader.getImpl()
                .getSoFar(videoInfo.videoDownloadId)
            totalLong = FileDownloader.getImpl()
                .getTotal(videoInfo.videoDownloadId)
        }
        soFarBytes = soFarLong.toInt()
        totalBytes = totalLong.toInt()
        // ProgressBar takes Int values, so totals above Int.MAX_VALUE are scaled down with the
        // ratio kept. A total of 4,294,967,294 gives a ratio of 2.0, so 1,000,000,000 bytes done
        // becomes 500,000,000 of Int.MAX_VALUE, still about 23.3 percent.
        val ratio = totalLong.toDouble() / Int.MAX_VALUE
        if (ratio > 1.0) {
            soFarBytes = (soFarLong / ratio).toInt()
            totalBytes = Int.MAX_VALUE
        }
        cacheConvertView.downloadscheduleProgress.max = totalBytes
        cacheConvertView.downloadscheduleProgress.progress = soFarBytes
        // The text uses the unscaled Long values. With a total of 0 both values are 0, the
        // quotient is NaN, and Math.round turns NaN into 0, so the row shows 0%.
        val tempSoFarBytes = soFarLong / 1024.0f / 1024.0
        val tempTotalBytes = totalLong / 1024.0f / 1024.0
        cacheConvertView.downloadscheduleTextView.text =
            (Math.round(tempSoFarBytes * 100).toFloat() / 100).toString() + "M/" + (Math.round(
                tempTotalBytes * 100
            ) / 100.0f).toString() + "M"
        cacheConvertView.progressTextView.text =
            (Math.round(tempSoFarBytes / tempTotalBytes * 100).toInt().toString()) + "%"
        DownLoadStatus(
            videoInfo,
            FileDownloader.getImpl().getStatusIgnoreCompleted(
                videoInfo.videoDownloadId
            ),
            cacheConvertView.courseInfoTextView,
            cacheConvertView.downloadscheduleTextView
        )
    }

    /**
     * Sets the status label. For started, progress and pending tasks it also reattaches
     * downloadLIsteners, so callbacks after a rebind pass the listener check and reach this
     * adapter.
     */
    private fun DownLoadStatus(
        videoInfo: VideoInfo,
        status: Byte,
        tvText: TextView,
        tvDownloadSize: TextView
    ) {
        if (status == FileDownloadStatus.INVALID_STATUS) {
            //没有下载状态
            tvText.text = context.getString(R.string.main__paused)
        } else if (status == FileDownloadStatus.started) {
            //开始下载
            if (FileDownloader.getImpl().isServiceConnected) {
                // A started task shows as downloading only while the download service is
                // connected; otherwise the row is labelled paused.
                tvText.text = context.getString(R.string.main__downloading)
            } else {
                tvText.text = context.getString(R.string.main__paused)
            }
            FileDownloader.getImpl()
                .replaceListener(videoInfo.videoDownloadId, downloadLIsteners)
        } else if (status == FileDownloadStatus.progress) {
            // 下载中
            tvText.text = context.getString(R.string.main__downloading)
            FileDownloader.getImpl()
                .replaceListener(videoInfo.videoDownloadId, downloadLIsteners)
        } else if (status == FileDownloadStatus.connected) {
            tvText.text = context.getString(R.string.main__getting_resource)
        } else if (status == FileDownloadStatus.pending) {
            //同时存在下载的总数量超过了系统或程序设置的限制值时，后面加入的新的下载任务便会进入到等待队列中，状态会变更成 pending
            if (FileDownloader.getImpl()
                    .replaceListener(
                        videoInfo.videoDownloadId,
                        downloadLIsteners
                    ) == 0
            ) {
                // A 0 return from replaceListener is shown as paused, and any other return as
                // pending.
                tvText.text = context.getString(R.string.main__paused)
            } else {
                tvText.text = context.getString(R.string.main__pending)
            }
        } else if (status == FileDownloadStatus.paused) {
            tvText.text = context.getString(R.string.main__paused)
        } else if (status == FileDownloadStatus.error) {
            //下载失败
            tvText.text = context.getString(R.string.main__download_disk)
        } else if (status == FileDownloadStatus.warn) {
            tvText.text = context.getString(R.string.cache_down_warn)
        } else if (status == FileDownloadStatus.retry) {
            // A retry status creates a fresh task on every bind that sees it.
            tvText.text = context.getString(R.string.main__retrying_connect_resource)
            //重试下载
            createDownLoad(videoInfo)
        } else if (status == FileDownloadStatus.blockComplete) {
            // The size text is cleared, and completion is written to DBManager by URL on every
            // bind in this state.
            tvDownloadSize.text = ""
            tvText.text = context.getString(R.string.main__download_completed)
            DBManager.getInstance()
                .updataOneCompleteVideoInfo(videoInfo.videoDownloadUrl)
        } else if (status == FileDownloadStatus.completed) {
            // 下载完成
            tvDownloadSize.text = ""
            tvText.text = context.getString(R.string.main__download_completed)
            DBManager.getInstance()
                .updataOneCompleteVideoInfo(videoInfo.videoDownloadUrl)
        }
    }

    /**
     * Reloads every cached video from DBManager and then redraws all rows.
     */
    fun updateShow(updatacheck: Boolean) {
        initDownloadFileInfos()
        notifyDataSetChanged()
    }

    /**
     * Returns the current list, which updateShow may have swapped for a fresh DBManager result.
     */
    fun getmDownloadFileInfos(): ArrayList<VideoInfo> {
        return dataLists
    }

    private fun initDownloadFileInfos() {
        dataLists = DBManager.getInstance().searchAllCacheVideo()
    }

    /**
     * Starts a download to videoLocatePath, where false marks it as a file path rather than a
     * directory. The task gets one automatic retry, progress callbacks at most once per second,
     * and downloadLIsteners as its listener. start() returns the task id, which replaces the
     * video's stored download id, so later status lookups use the new task.
     */
    fun createDownLoad(videoInfo: VideoInfo) {
        var createVideoDownloadId = FileDownloader
                .getImpl()
                .create(videoInfo.videoDownloadUrl)
                .setPath(
                videoInfo.videoLocatePath,
                false
        )
                .setAutoRetryTimes(1)
                .setCallbackProgressTimes(500)
                .setMinIntervalUpdateSpeed(1000)
                .setCallbackProgressMinInterval(1000)
                .setListener(downloadLIsteners)
                .start()
        DBManager.getInstance()
            .updataOneVideoInfoByVideoId(videoInfo.videoId, createVideoDownloadId)
    }

    /**
     * Sets the status label of the row for the task's URL. When no row is registered, the whole
     * map is dropped and all rows rebind, so onBindViewHolder registers the holders again.
     */
    fun Upshow(task: BaseDownloadTask?, msg: String?) {
        if (task == null) return
        val url = task.url
        val convertView = mConvertViews[url]
        if (convertView != null) {
            convertView.courseInfoTextView.text = msg
        } else {
            mConvertViews.clear()
            notifyDataSetChanged()
        }
    }

    /**
     * Matches exception class names in toString: out of space gives 1, path conflict 2, HTTP 3,
     * given-up retry 4 and network policy 5. Anything else, including a null cause that becomes an
     * empty string, gives -1.
     */
    fun downloadError(e: Throwable?): Int {
        val exceptionMsg = e?.toString() ?: ""
        if (exceptionMsg.indexOf("FileDownloadOutOfSpaceException") != -1) return 1
        else if (exceptionMsg.indexOf("PathConflictException") != -1) return 2
        else if (exceptionMsg.indexOf("FileDownloadHttpException") != -1) return 3
        else if (exceptionMsg.indexOf("FileDownloadGiveUpRetryException") != -1) return 4
        else if (exceptionMsg.indexOf("FileDownloadNetworkPolicyException") != -1) return 5
        return -1
    }

    /**
     * Declares callbacks for no selection and for a selection, each given a position and a list of
     * VideoInfo.
     */
    interface OnItemSelectListener {
        fun onNoneSelect(position: Int, selectDownloadFileInfos: List<VideoInfo>)
        fun onSelected(position: Int, selectDownloadFileInfos: List<VideoInfo>)
    }

}
