/*
 * Shows the offline video cache screen. The top header appears only while cache-in-progress
 * records exist and shows the first record's downloaded and total size. Below it, a list has one
 * row per course, built from the current phone number's saved videos grouped by course id.
 * onCreate creates the collections, then wires the views and builds the adapter, then fills the
 * data; initData needs the adapter from initView, so this order matters. Edit mode adds
 * checkboxes, select-all and a delete action that removes every video of each selected course.
 */
package com.belvibex.runtimelibrary.ui.download

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnClickListener
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.ui.download.adapter.VideoCacheActivityRecycleViewAdapter
import com.belvibex.runtimelibrary.ui.download.model.VideoInfo
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.widget.CustomToolBar
import com.google.gson.Gson
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.database.FileDownloadDatabase
import kotlinx.android.synthetic.main.activity_video_cache.*

import java.io.File

class VideoCacheActivity : BaseActivity() {
    private lateinit var database: FileDownloadDatabase

    /**
     * Maps a course id to all saved videos of that course; a course's list is what gets passed on
     * when its row is opened or deleted.
     */
    private lateinit var realDataMap: HashMap<Int, ArrayList<VideoInfo>>

    /**
     * Holds one representative video per course and is the list given to the adapter. initData
     * clears and refills this same object rather than replacing it.
     */
    private lateinit var realDataLists: ArrayList<VideoInfo>

    /**
     * Holds the flat result of searchAllVideo for the current phone number before grouping.
     */
    private lateinit var dataLists: ArrayList<VideoInfo>

    private lateinit var adapter: VideoCacheActivityRecycleViewAdapter<VideoInfo>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_cache)

        initSet()
        initView()

        initData()
    }

    private fun initSet() {
        realDataMap = HashMap()
        realDataLists = ArrayList()
    }

    /**
     * Runs from onCreate and again from every onResume, so both collections are cleared first to
     * keep rows from repeating.
     */
    private fun initData() {
        realDataMap.clear()
        realDataLists.clear()

        if (DBManager.getInstance().searchAllCacheVideo().size == 0) {
            cacheConstraintLayout.visibility = View.GONE
        } else {
            cacheConstraintLayout.visibility = View.VISIBLE
            downloadNumTextView.text =
                "正在缓存（${DBManager.getInstance().searchAllCacheVideo().size})"

            val searchAllCacheVideo = DBManager.getInstance().searchAllCacheVideo()
            // Gets byte counts for the first in-progress record only, even when several are
            // caching.
            var progress =
                FileDownloader.getImpl().getSoFar(searchAllCacheVideo[0].videoDownloadId)
            var max =
                FileDownloader.getImpl().getTotal(searchAllCacheVideo[0].videoDownloadId)

            // Converts bytes to megabytes, then rounds to two decimals with round(x*100)/100f. For
            // example, 1,572,864 bytes gives 1.5, so round(150.0) = 150 and the label shows 1.5M.
            val currentProgress = progress / 1024.toFloat() / 1024.0
            val maxValue = max / 1024.toFloat() / 1024.0
            downloadInfoTextView.text =
                "${(Math.round(currentProgress * 100) / 100f).toString()}M/${(Math.round(
                    maxValue * 100
                ) / 100f).toString()}M     ${searchAllCacheVideo[0].videoName}"
        }

        val currentPhoneNum = Zsb.phoneNum
        cacheNumTextView.text =
            "已缓存（${DBManager.getInstance().searchCacheingVideoNum(currentPhoneNum)})"

        DBManager.getInstance().searchAllCacheVideo()

        dataLists = DBManager.getInstance().searchAllVideo(currentPhoneNum)

        // Group the cached videos by course
        for (dd in dataLists) {
            // The first video of a course starts a new list, and later ones are appended to it. A
            // HashMap does not keep insertion order, so course rows need not follow the database
            // order.
            if (realDataMap[dd.courseId] == null) {
                val list = ArrayList<VideoInfo>()
                list.clear()
                list.add(dd)
                realDataMap[dd.courseId] = list
            } else {
                var listss = ArrayList<VideoInfo>()
                listss.clear()

                listss = realDataMap[dd.courseId]!!
                listss.add(dd)
                realDataMap[dd.courseId] = listss
            }
        }

        MyLog.Logd("realDataMap data is ${Gson().toJson(realDataMap)}")

        // The first video of each course is shown and carries the course's video count
        for (info in realDataMap) {
            // Overwrites videoDownloadId on the first video of each course, and that same object
            // is also the head of the course's list in realDataMap.
            info.value[0].videoDownloadId = info.value.size
            realDataLists.add(info.value[0])
        }

        adapter.notifyDataSetChanged()
    }

    private fun initView() {
        toolbarCustomToolBar.setShow(
            true, true
        )
        toolbarCustomToolBar.setLeftClickListener(object : OnClickListener<String> {
            override fun onClick(data: String) {
                finish()
            }
        })
        toolbarCustomToolBar.setOnRightClickListener(object : CustomToolBar.OnRightClickListener {
            override fun onClick() {
                // The current button label is the edit-mode flag: "编辑" means edit mode is off.
                if (toolbarCustomToolBar.rightText == "编辑") {
                    toolbarCustomToolBar.setRightText("取消")
                    editConstraintLayout.visibility = View.VISIBLE
                    adapter.checkBoxShow()
                    selectAllImageView.setImageDrawable(getDrawable(R.mipmap.courseviedounselect))
                } else {
                    toolbarCustomToolBar.setRightText("编辑")
                    editConstraintLayout.visibility = View.GONE
                    adapter.checkBoxHine()
                }
            }
        })
        cacheConstraintLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(
                    Intent(
                        this@VideoCacheActivity, VideoCacheProgressActivity::class.java
                    )
                )
            }
        })

        MyLog.Logd("VideoCacheActivityRecycleViewAdapter data is ${Gson().toJson(realDataLists)}")

        adapter = VideoCacheActivityRecycleViewAdapter(
            this@VideoCacheActivity,
            realDataLists,
            object : OnItemViewClickListener<VideoInfo> {
                override fun onItemViewClick(
                    maxPosition: Int, index: Int, data: VideoInfo
                ) {
                    super.onItemViewClick(maxPosition, index, data)
                }

                // The number passed here is shown as the delete count. When it equals the number
                // of course groups, every row is selected, so the icon switches to the
                // all-selected image.
                override fun onItemViewClick(position: Int) {
                    deleteSelectTextView.text = "删除（${position}）"

                    MyLog.Logd("position is $position == realDataMap.size is ${realDataMap.size}")
                    if (position != realDataMap.size) {
                        selectAllImageView.setImageDrawable(getDrawable(R.mipmap.courseviedounselect))
                    } else {
                        MyLog.Logd("position == dataLists.size")

                        selectAllImageView.setImageDrawable(getDrawable(R.mipmap.icon_videocach_gren))
                    }
                }

                override fun onItemViewClick(position: Int, data: VideoInfo) {
                    MyLog.Logd("cache data is ${Gson().toJson(realDataMap[data.courseId])}")

                    // Opens the detail screen with the whole course group and type 2.
                    ARouter.getInstance().build("/questionlibrary/coursevideodetailactivity")
                        .withSerializable("cacheDataList", realDataMap[data.courseId])
                        .withInt("type", 2).navigation()

                }
            })

        recyclerView.adapter = adapter

        recyclerView.layoutManager = LinearLayoutManager(
            recyclerView.context, LinearLayoutManager.VERTICAL, false
        )

        deleteSelectTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each selected index refers to realDataLists as built before deletion. All
                // deletions run before initData rebuilds the list, so the indices stay valid
                // during the loop.
                for (si in adapter.selectPosition) {
                    for (dee in realDataMap[realDataLists[si].courseId]!!) {
                        deleteOneVideoInfo(dee)
                    }
                }
                // Rebuilds the map and the rows from the database, then leaves edit mode.
                initData()
                toolbarCustomToolBar.setRightText("编辑")
                editConstraintLayout.visibility = View.GONE
                adapter.checkBoxHine()
            }
        })

        selectAllTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                adapter.selectAll()
                selectAllImageView.setImageDrawable(getDrawable(R.mipmap.icon_videocach_gren))
            }
        })
    }

    override fun onResume() {
        super.onResume()
        initData()
    }

    /**
     * Deletes the local file if it is present, then deletes the database record by id. A failed or
     * thrown file delete is only logged and does not stop the record from being removed.
     */
    fun deleteOneVideoInfo(videoInfo: VideoInfo) {
        val file = File(videoInfo.videoLocatePath)
        try {
            if (file.exists()) {
                file.delete()
            }
        } catch (e: Exception) {
            MyLog.Logd("delete file error ${Gson().toJson(e)}")
        }
        DBManager.getInstance().deleteOneVideoInfo(videoInfo.id)
    }
}
