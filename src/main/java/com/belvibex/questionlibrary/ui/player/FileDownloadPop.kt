/*
 * Shows a bottom popup that lists a course's videos for download, with a count of cached videos
 * and a link to the video cache screen. The constructor stores the list and title and builds one
 * course-level VideoInfo. onCreate then runs initData, which fills the header and rewrites each
 * video URL. It next runs initView, which hands the rewritten list and the VideoInfo to the
 * adapter. Item clicks from the adapter re-read the cached-video count from DBManager.
 */
package com.belvibex.questionlibrary.ui.player

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.model.Video
import com.belvibex.questionlibrary.ui.player.adapter.FileDownloadPopRecycleViewAdapter
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.ui.download.DBManager
import com.belvibex.runtimelibrary.ui.download.model.VideoInfo
import com.lxj.xpopup.core.BottomPopupView

class FileDownloadPop : BottomPopupView {

    /**
     * Holds the same Video objects as dataBeans, so the URL rewrite in initData is also seen by
     * the caller that passed the list in.
     */
    private lateinit var dataLists: ArrayList<Video>

    /**
     * Course-level record shared with the adapter; only the course, class, chapter, user and
     * picture fields come from constructor input.
     */
    private lateinit var videoInfo: VideoInfo

    private lateinit var adapter: FileDownloadPopRecycleViewAdapter

    private val SCHEME = "http://tk.courses.example"
    private val SCHEME_CHANGE = "http://s1.v.courses.example"

    private lateinit var dataBeans: ArrayList<Video>

    private lateinit var acticityContext: Context

    private lateinit var titleName: String

    constructor(
        context: Context,
        dataBeans: ArrayList<Video>,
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
        // The title fills both className and chapterName, courseId becomes subjectId, and
        // chapterId is passed as 0.
        this.initVideoInfo(titleName, courseId, classsName, 0, titleName, classPictureUrl)
    }

    /**
     * Shorter form that passes chapter id 0, the title as chapter name and the literal
     * "classPictureUrl" as the picture URL.
     */
    constructor(
        context: Context,
        dataBeans: ArrayList<Video>,
        titleName: String,
        courseId: Int,
        classsName: String
    ) : this(context, dataBeans, titleName, courseId, classsName, 0, titleName, "classPictureUrl")

    override fun getImplLayoutId(): Int {
        return R.layout.layout_pop_filedownload
    }

    override fun onCreate() {
        super.onCreate()
        // initData must come first, because initView passes dataLists to the adapter and reading
        // an unset lateinit throws.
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
                // A phone number that is not a valid Long, such as "abc", makes toLong throw, and
                // the user field becomes -1.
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
        // The count is taken once, when the popup is created, from the size of the cached-video
        // query.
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

        adapter = FileDownloadPopRecycleViewAdapter(
            this.acticityContext,
            this.dataLists,
            videoInfo,
            object : OnItemViewClickListener<String> {
                // The adapter calls this on item clicks. The count is queried again rather than
                // incremented, so it matches the database after any change.
                override fun onItemViewClick(position: Int, downloadStatus: String) {
                    // Refresh the number of cached videos
                    this@FileDownloadPop.findViewById<TextView>(R.id.downloadNumTextView).text =
                        DBManager.instance.searchAllCacheVideo().size.toString()
                }
            })

        this.findViewById<RecyclerView>(R.id.recyclerView).let {
            it.adapter = this.adapter
            it.layoutManager = LinearLayoutManager(it.context).apply { orientation = LinearLayoutManager.VERTICAL }
        }

        this.findViewById<TextView>(R.id.downloadTextView).setOnClickListener {
            // Opens the cache screen by its ARouter path, with no extras.
            ARouter.getInstance().build("/runtimelibrary/videocacheactivity").navigation()
        }
    }
}
