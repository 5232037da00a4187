/*
 * Shows a three-column grid whose first entry is an add placeholder, followed by chosen pictures
 * or videos. Tapping an item sends an action code to this fragment, which either deletes the item
 * or asks for permissions and then opens the selection screen through ARouter with a mode and a
 * remaining count. Chosen paths come back as event bus messages and are appended to the same list
 * the adapter holds, and then the grid is redrawn. The kind of the first chosen entry decides
 * whether more pictures may be added or a one-video toast is shown.
 */
package com.belvibex.runtimelibrary.ui.selectPictureOrVideo

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.runtimelibrary.BaseFragment
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.event.ConfirmPictureEvent
import com.belvibex.runtimelibrary.event.ConfirmVideoEvent
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.ui.pictureselect.PictureOrVideoActivity
import com.belvibex.runtimelibrary.ui.selectPictureOrVideo.adapter.UploadPictureRecycleViewAdapter
import com.belvibex.runtimelibrary.ui.selectPictureOrVideo.model.PictureOrVideoInfoDataBean
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.showToastOnUiThread
import com.belvibex.runtimelibrary.util.dialog.BaseDialog
import com.belvibex.runtimelibrary.util.dialog.MenuDialog
import com.google.gson.Gson
import com.permissionx.guolindev.PermissionX
import org.greenrobot.eventbus.Subscribe

class ShowPictureFragment : BaseFragment() {
    private lateinit var rootview: View
    /**
     * The adapter and getUploadPictureList share this list by reference, so every add or remove
     * here is what the grid and callers see; index 0 holds the placeholder.
     */
    private var pictureLists: ArrayList<PictureOrVideoInfoDataBean> = ArrayList()
    private lateinit var uploadPictureRecycleViewAdapter: UploadPictureRecycleViewAdapter
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootview = inflater.inflate(R.layout.fragment_showpicture_layout, container, false)
        return rootview
    }

    /**
     * initData must run before initView so the adapter starts with the placeholder already in the
     * list.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
        initView()
    }

    /**
     * The grant result is not checked: addOne runs once the request completes, whatever was
     * granted.
     */
    private fun permission(data: PictureOrVideoInfoDataBean) {
        PermissionX.init(this)
            .permissions(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .request { allGranted, grantedList, deniedList ->
                addOne(data)
            }
    }

    //渲染recycleview数据
    private fun initView() {
        uploadPictureRecycleViewAdapter =
            UploadPictureRecycleViewAdapter(
                activity!!,
                pictureLists,
                object : OnItemViewClickListener<PictureOrVideoInfoDataBean> {
                    override fun onItemViewClick(
                        type: Int,
                        data: PictureOrVideoInfoDataBean
                    ) {
                        // The adapter's codes are 2 to add, 1 to delete the tapped item and 3 to
                        // call preview; any other code does nothing.
                        when (type) {
                            2 -> {
                                permission(data)
                            }
                            1 -> {
                                deleteOne(data)
                            }
                            3 -> {
                                preview(data)
                            }
                            else -> {
                            }
                        }
                    }

                },)
        val recycleView = rootview.findViewById<RecyclerView>(R.id.pictureRecycleView)
        recycleView.adapter = uploadPictureRecycleViewAdapter
        // Three columns, scrolling vertically, not reversed.
        val gridLayoutManager = GridLayoutManager(activity!!, 3, GridLayoutManager.VERTICAL, false)
        recycleView.layoutManager = gridLayoutManager
    }

    private fun initData() {
        pictureLists.add(
            PictureOrVideoInfoDataBean(
                "",
                "",
                0,
                "dabaicai",
                false,
                R.mipmap.icon_add_pic
            )
        )
    }

    private fun preview(data: PictureOrVideoInfoDataBean) {

    }

    /**
     * Membership is tested with the bean's equals, so an entry not in the list is ignored; the
     * whole grid is then redrawn rather than one row.
     */
    private fun deleteOne(data: PictureOrVideoInfoDataBean) {
        if (!pictureLists.contains(data)) {
            return
        }
        pictureLists.remove(data)

        uploadPictureRecycleViewAdapter.notifyDataSetChanged()
    }

    private fun addOne(data: PictureOrVideoInfoDataBean) {
        // Only the placeholder is present, so no mode is fixed yet and the user picks pictures or
        // video from a menu.
        if (pictureLists.size == 1) {
            selectPictureOrVideo()
            return
        }

        // Index 1 is the first chosen entry, right behind the placeholder, and its kind fixes the
        // mode for any further additions.
        val firstIsPicture = pictureLists[1].isPicture
        // This remaining count is passed on as maxSelect; for example, 4 entries give 9 - 4 = 5
        // and 8 entries give 1.
        val maxSelect = 9 - pictureLists.size
        // At 8 entries the tapped item is removed after the mode and limit are read.
        if (pictureLists.size == 8) {
            pictureLists.remove(data)
            uploadPictureRecycleViewAdapter.notifyDataSetChanged()
        }

        if (firstIsPicture) {
            ARouter.getInstance().build("/runtimelibrary/pictureorvideoactivity")
                .withInt("type", PictureOrVideoActivity.SELECT_PICTURE).withInt("maxSelect", maxSelect).navigation()
        } else {
            // A list that starts with a video takes no more entries, so only a toast saying a
            // single video is allowed is shown.
            showToastOnUiThread("视频只允许添加一个")
        }
    }

    /**
     * Resets the list to one entry built from two empty strings, unlike the placeholder from
     * initData, and redraws the grid.
     */
    private fun clear() {
        pictureLists.clear()
        pictureLists.add(PictureOrVideoInfoDataBean("", ""))
        uploadPictureRecycleViewAdapter.notifyDataSetChanged()
    }

    fun getUploadPictureList(): ArrayList<PictureOrVideoInfoDataBean> {
        return pictureLists
    }

    private fun selectPictureOrVideo() {
        val listData: MutableList<String> = ArrayList()
        listData.add("选择图片")
        listData.add("选择视频")
        MenuDialog.Builder(activity as Context?).setList(listData)
            .setListener(object : MenuDialog.OnListener<String> {
                override fun onSelected(
                    dialog: BaseDialog,
                    position: Int,
                    string: String
                ) {
                    // Position 0 is the picture choice; with only the placeholder in the list,
                    // maxSelect is 9 - 1 = 8.
                    if (position == 0) {
                        ARouter.getInstance().build("/runtimelibrary/pictureorvideoactivity")
                            .withInt("type", PictureOrVideoActivity.SELECT_PICTURE).withInt("maxSelect", 9 - pictureLists.size)
                            .navigation()
                    } else {
                        // No maxSelect extra is sent here, so the activity keeps its default of 1.
                        ARouter.getInstance().build("/runtimelibrary/pictureorvideoactivity")
                            .withInt("type", PictureOrVideoActivity.SELECT_VIDEO).navigation()
                    }
                }

                override fun onCancel(dialog: BaseDialog) {

                }
            }).show()
    }

    @Subscribe
    fun onEventBus(eventMessage: MessageEvent) {
        // Each picture path becomes a new entry appended after the existing ones, in the order the
        // event lists them.
        if (eventMessage is ConfirmPictureEvent) {
            for (i in eventMessage.data) {
                pictureLists.add(PictureOrVideoInfoDataBean(i, "picture"))
            }
        } else if (eventMessage is ConfirmVideoEvent) {
            // Each video becomes an entry made from its videoPath with the "video" tag, -1,
            // "local" and true.
            for (i in eventMessage.data) {
                pictureLists.add(
                    PictureOrVideoInfoDataBean(
                        i.videoPath,
                        "video",
                        -1,
                        "local",
                        true
                    )
                )
            }
        }

        MyLog.Logd("pictureLists data is ${Gson().toJson(pictureLists)}")

        // The adapter already holds this list, so the assignment keeps the two in step, and the
        // full redraw shows the new entries.
        uploadPictureRecycleViewAdapter.data = pictureLists
        uploadPictureRecycleViewAdapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
