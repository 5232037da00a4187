/*
 * Shows a bottom popup for downloading a course's CourseDataVideoBean videos, with a cached-video
 * counter and a button that opens the video cache screen. Construction saves the beans and title
 * and derives a single course-level VideoInfo. onCreate fills the header and rewrites the video
 * URLs in initData. It then builds FileDownloadPopRecycleViewAdapterNew in initView from the
 * rewritten list and that VideoInfo. Each item click the adapter reports makes the counter re-read
 * DBManager.
 */
package com.belvibex.questionlibrary.ui.player

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.model.CourseDataVideoBean
import com.belvibex.questionlibrary.ui.player.adapter.FileDownloadPopRecycleViewAdapterNew
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.ui.download.DBManager
import com.belvibex.runtimelibrary.ui.download.model.VideoInfo
import com.lxj.xpopup.core.BottomPopupView

class FileDownloadPopNew : BottomPopupView {

    /**
     * New list, but its elements are the caller's own beans, so the videoUrl changes made in
     * initData stay on them.
     */
    private lateinit var dataLists: ArrayList<CourseDataVideoBean>

    /**
     * One record for the whole course, handed to the adapter; its video-specific fields are fixed
     * literals set in initVideoInfo.
     */
    private lateinit var videoInfo: VideoInfo

    private lateinit var adapter: FileDownloadPopRecycleViewAdapterNew

    /**
     * initData replaces this prefix with SCHEME_CHANGE wherever it appears in a URL that starts
     * with it.
     */
    private val SCHEME = "http://tk.courses.example"
    private val SCHEME_CHANGE = "http://s1.v.courses.example"

    private lateinit var dataBeans: ArrayList<CourseDataVideoBean>

    private lateinit var acticityContext: Context

    private lateinit var titleName: String

    constructor(
        context: Context,
        dataBeans: ArrayList<CourseDataVideoBean>,
        titleName: String,
        courseId: Int,
        classsName: String,
        chapterId: Int,
        chapterName: String,
        classPictureUrl: String
    ) : super(context) {
        this.dataBeans = dataBeans
        this.acticityContext = context
        this.titleName = titleName
        // Arguments are remapped: titleName serves as class name and chapter name, classsName as
        // subject name, and chapter id is 0.
        this.initVideoInfo(titleName, courseId, classsName, 0, titleName, classPictureUrl)
    }

    /**
     * Convenience form that supplies chapter id 0, titleName as chapter name and the literal
     * "classPictureUrl" as picture URL.
     */
    constructor(
        context: Context,
        dataBeans: ArrayList<CourseDataVideoBean>,
        titleName: String,
        courseId: Int,
        classsName: String
    ) : this(context, dataBeans, titleName, courseId, classsName, 0, titleName, "classPictureUrl")

    override fun getImplLayoutId(): Int {
        return R.layout.layout_pop_filedownload
    }

    override fun onCreate() {
        super.onCreate()
        // Order matters, because initView reads the lateinit dataLists that initData assigns.
        this.initData()
        this.initView()
    }

    private fun initVideoInfo(
        className: String,
        subjectId: Int,
        subjectName: String,
        chapterId: Int,
        chapterName: String,
        classPictureUrl: String
    ) {
        this.videoInfo = VideoInfo(
            0,
            try {
                // If the phone number fails to parse as Long, the exception is printed and -1 is
                // stored instead.
                Zsb.phoneNum.toLong()
            } catch (e: Exception) {
                e.printStackTrace()
                -1
            },
            subjectName,
            subjectId,
            className,
            chapterId,
            chapterName,
            -1,
            videoName = "videoName",
            videoDownloadUrl = "videoDownloadUrl",
            videoStatus = -1,
            videoLocatePath = "videoLocatePath",
            videoDownloadId = -1,
            videoPictureUrl = classPictureUrl,
            videoTime = "videoTime",
            startTime = 0,
            duration = 0,
            videoType = 0
        )
    }

    private fun initData() {
        // Shows the size of the cached-video query at creation; later updates come from the click
        // callback in initView.
        this.findViewById<TextView>(R.id.downloadNumTextView).text =
            DBManager.instance.searchAllCacheVideo().size.toString()

        this.findViewById<TextView>(R.id.titleTextView).text = titleName

        this.dataLists = ArrayList()
        for (tempBeans in dataBeans) {

            if (tempBeans.videoUrl.startsWith(SCHEME)) {
                tempBeans.videoUrl = tempBeans.videoUrl.replace(Regex(" "), "%20").replace(
                    SCHEME,
                    SCHEME_CHANGE
                )
            } else {
                tempBeans.videoUrl = tempBeans.videoUrl.replace(Regex(" "), "%20")
            }
            this.dataLists.add(tempBeans)
        }
    }

    private fun initView() {

        this.findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            this.dismiss()
        }

        adapter = FileDownloadPopRecycleViewAdapterNew(
            this.acticityContext,
            this.dataLists,
            videoInfo,
            object : OnItemViewClickListener<String> {
                // Re-queries the cache on every item click, whatever the position or status, so
                // the header reflects the current database.
                override fun onItemViewClick(position: Int, downloadStatus: String) {
                    // Refresh the number of cached videos
                    this@FileDownloadPopNew.findViewById<TextView>(R.id.downloadNumTextView).text =
                        DBManager.instance.searchAllCacheVideo().size.toString()
                }
            })

        this.findViewById<RecyclerView>(R.id.recyclerView).let {
            it.adapter = this.adapter
            it.layoutManager = LinearLayoutManager(it.context).apply { orientation = LinearLayoutManager.VERTICAL }
        }

        this.findViewById<TextView>(R.id.downloadTextView).setOnClickListener {
            // Navigates by the ARouter route string; the popup itself stays open.
            ARouter.getInstance().build("/runtimelibrary/videocacheactivity").navigation()
        }
    }
}
