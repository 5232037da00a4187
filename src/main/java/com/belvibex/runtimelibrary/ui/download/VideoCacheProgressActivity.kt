/*
 * Shows the cached videos stored by DBManager in a list and drives their downloads through the
 * FileDownloader library. onCreate builds the toolbar, the adapter and the buttons, then loads the
 * rows. The toolbar's right button switches an edit mode that shows checkboxes and a panel for
 * selecting and deleting. The start and pause buttons act on every row at once, reporting progress
 * to the adapter's shared listener. Deleting a selection removes each task's downloader record,
 * database row and files, then reloads the list.
 */
package com.belvibex.runtimelibrary.ui.download

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.common.OnClickListener
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.ui.download.adapter.VideoCacheProgressActivityRecycleViewAdapter
import com.belvibex.runtimelibrary.ui.download.model.VideoInfo
import com.belvibex.runtimelibrary.widget.CustomToolBar
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.util.FileDownloadUtils
import kotlinx.android.synthetic.main.activity_video_cache_progress.*

import java.io.File

class VideoCacheProgressActivity:BaseActivity(){

    /**
     * The rows shown by the adapter; initData swaps in a new list from the database and passes it
     * on through setDataLists.
     */
    private var dataLists = ArrayList<VideoInfo>()
    private lateinit var adapter: VideoCacheProgressActivityRecycleViewAdapter


    /**
     * initView must run before initData, because initData hands the loaded rows to the adapter
     * that initView creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_cache_progress)
        initSet()
        initView()
        initData()
    }

    private fun initSet(){
        dataLists = ArrayList<VideoInfo>()
    }

    /**
     * Makes sure the download service is bound and capped at 5 network threads, then reloads every
     * cached video from the database. When binding is needed, the cap is set in the bind callback,
     * once the service is connected.
     */
    private fun initData(){
        dataLists.clear()
        if (!FileDownloader.getImpl().isServiceConnected){
            FileDownloader.getImpl().unBindService()
        }
        if (!FileDownloader.getImpl().isServiceConnected){
            FileDownloader.getImpl().bindService{
                FileDownloader.getImpl().setMaxNetworkThreadCount(5)
            }
        } else {
            FileDownloader.getImpl().setMaxNetworkThreadCount(5)
        }
        dataLists = DBManager.getInstance().searchAllCacheVideo()
        if (adapter != null) {
            adapter.setDataLists(dataLists)
        }
    }

    private fun initView(){
        toolbarCustomToolBar.setShow(true,true)
        toolbarCustomToolBar.setLeftClickListener(object : OnClickListener<String> {
            override fun onClick(data: String) {
                finish()
            }

        })

        // Edit mode is tracked only by the right button's text: the edit label enters the mode and
        // the cancel label leaves it.
        toolbarCustomToolBar.setOnRightClickListener(object : CustomToolBar.OnRightClickListener{
            override fun onClick() {
                if (toolbarCustomToolBar.getRightText()=="编辑"){
                    toolbarCustomToolBar.setRightText("取消")
                    editConstraintLayout2.setVisibility(View.VISIBLE)
                    // Entering edit mode resets the select-all icon to unselected.
                    adapter.checkBoxShow()
                    selectAllImageView.setImageDrawable(getDrawable(R.mipmap.courseviedounselect))
                } else {
                    toolbarCustomToolBar.setRightText("编辑")
                    editConstraintLayout2.setVisibility(View.GONE)
                    adapter.checkBoxHine()
                }
            }
        })

        adapter = VideoCacheProgressActivityRecycleViewAdapter(this,dataLists,object :
            OnItemViewClickListener<VideoInfo>{
            override fun onItemViewClick(groupPosition: Int, childPosition: Int, data: VideoInfo) {
                super.onItemViewClick(groupPosition, childPosition, data)
            }

            // The value received here is used as the number of checked rows. With 3 rows and 3
            // checked it equals dataLists.size, so the icon shows all selected; with 2 checked it
            // shows unselected.
            override fun onItemViewClick(position: Int) {
                deleteSelectTextView.setText("删除(${position})")
                if (position != dataLists.size){
                    selectAllImageView.setImageDrawable(getDrawable(R.mipmap.courseviedounselect))
                } else {
                    selectAllImageView.setImageDrawable(getDrawable(R.mipmap.courseviedoselect))
                }

            }

            override fun onItemViewClick(position: Int, data: VideoInfo) {

            }

        })

        recyclerView.apply {
            setAdapter(this@VideoCacheProgressActivity.adapter)
            layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        }

        // Starts one download per row that has both a URL and a name, saving to the row's path as
        // a file rather than a directory. Each task retries once and calls back progress at most
        // 800 times, no more than once per second.
        startAllTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!FileDownloader.getImpl().isServiceConnected){
                    FileDownloader.getImpl().bindService()
                }
                for (videoInfo in dataLists){
                    if (videoInfo.videoDownloadUrl!=null&&videoInfo.videoName!=null){
                        FileDownloader.getImpl().create(videoInfo.videoDownloadUrl)
                            .setPath(videoInfo.videoLocatePath,false)
                            .setAutoRetryTimes(1)
                            .setCallbackProgressTimes(800)
                            .setMinIntervalUpdateSpeed(1000)
                            //强制每隔1000毫秒回调进度
                            .setCallbackProgressMinInterval(1000)
                            .setListener(adapter.downloadLIsteners)
                            .start()

                    }
                }
                // Refreshes the rows so they reflect the newly started tasks.
                adapter.notifyDataSetChanged()

            }

        })

        pauseAllTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                FileDownloader.getImpl().pauseAll()
                adapter.notifyDataSetChanged()
            }

        })

        deleteSelectTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Selected positions index the list as it is before initData replaces it. The
                // reload therefore comes after the loop.
                for (pos in adapter.getSelectPositionSet()){
                    removeTask(dataLists[pos])
                }
                // Rebuilds the list from the database, which no longer holds the removed rows,
                // then leaves edit mode.
                initData()
                adapter.checkBoxHine()
                toolbarCustomToolBar.setRightText("编辑")
                editConstraintLayout2.setVisibility(View.GONE)
            }

        })

        selectAllTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                adapter.selectAll()
                selectAllImageView.setImageDrawable(getDrawable(R.mipmap.courseviedoselect))
            }

        })
    }

    /**
     * The id is generated from the same URL, path and false flag that start-all passes to create
     * and setPath, so it names the same task. The task is paused before its downloader record is
     * cleared. Then the database row, the finished file and the downloader's temp file are
     * removed; each file is deleted only if it exists.
     */
    private fun removeTask(videoInfo: VideoInfo) {
        val taskId = FileDownloadUtils.generateId(videoInfo.videoDownloadUrl, videoInfo.videoLocatePath, false)
        FileDownloader.getImpl().pause(taskId)
        FileDownloader.getImpl().clear(taskId, videoInfo.videoLocatePath)
        DBManager.getInstance().deleteOneVideoInfoByVideoId(videoInfo.videoId)
        val file = File(videoInfo.videoLocatePath)
        val tempFile = File(FileDownloadUtils.getTempPath(videoInfo.videoLocatePath))
        if (file.exists()) {
            file.delete()
        }
        if (tempFile.exists()) {
            tempFile.delete()
        }
    }
}
