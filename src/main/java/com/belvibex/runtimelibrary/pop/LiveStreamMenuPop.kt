/*
 * A partial-shadow popup lists the category beans in a RecyclerView laid out by FlowLayoutManager,
 * through a CourseTypeAdapter built with type and a selected index. Tapping an item forwards its
 * position to the caller's listener and closes the popup. addType stores a selected index and
 * scrolls the list. Only initMenu, which runs in onCreate, hands that stored index to the adapter,
 * so a value set after creation is not passed on by this class.
 */
package com.belvibex.runtimelibrary.pop

import android.content.Context
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.model.CourseSchoolMajorTypeBean
import com.belvibex.runtimelibrary.ui.adapter.CourseTypeAdapter
import com.belvibex.runtimelibrary.widget.FlowLayoutManager
import com.belvibex.runtimelibrary.widget.SpaceItemDecoration
import com.belvibex.runtimelibrary.widget.WarpLinearLayout
import com.lxj.xpopup.impl.PartShadowPopupView

class LiveStreamMenuPop(
    context: Context,
    var type: Int,
    var list: List<CourseSchoolMajorTypeBean>,
    private val onItemViewClickListener: OnItemViewClickListener<Int>
) :
    PartShadowPopupView(context) {

    /**
     * Assigned in initMenu during onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapterType: CourseTypeAdapter<CourseSchoolMajorTypeBean>
    /**
     * This index goes to the adapter's addType when the menu is built. It stays 0 unless addType
     * ran before onCreate.
     */
    private var currentType = 0

    override fun getImplLayoutId(): Int {
        return R.layout.live_stream_pop
    }

    override fun onCreate() {
        super.onCreate()

        val wllMenu = findViewById<WarpLinearLayout>(R.id.wllMenu)

        // 分类菜单
        initMenu()


        findViewById<ImageView>(R.id.ivClean).setOnClickListener {
            dismiss()
        }
    }


    private fun initMenu() {
        val flowLayoutManager = FlowLayoutManager(getContext(), true)
        adapterType =
            CourseTypeAdapter(context,
                list,
                type,
                object : OnItemViewClickListener<CourseSchoolMajorTypeBean> {
                    override fun onItemViewClick(pos: Int, v: Int, data: CourseSchoolMajorTypeBean) {
                        super.onItemViewClick(pos, v, data)

                    }


                    override fun onItemViewClick(pos: Int, data: CourseSchoolMajorTypeBean) {
                        super.onItemViewClick(pos, data)
                    }

                    // Only this overload forwards to the outer listener and dismisses. The two
                    // overloads above just defer to the interface's own implementations.
                    override fun onItemViewClick(position: Int) {
                        onItemViewClickListener.onItemViewClick(position)
                        dismiss()
                    }
                })
        val recyclerViewMenu = findViewById<RecyclerView>(R.id.recyclerViewMenu)
        recyclerViewMenu.adapter = adapterType
        recyclerViewMenu.layoutManager = flowLayoutManager
        recyclerViewMenu!!.addItemDecoration(SpaceItemDecoration(12, 12, 0, 0))
        // Runs after the adapter is attached and passes whatever currentType holds at creation
        // time.
        adapterType.addType(currentType)
    }


    fun addType(position: Int, currentType: Int) {
        findViewById<RecyclerView>(R.id.recyclerViewMenu).scrollToPosition(position)
        // Only the stored field changes here; the adapter is not told, so an already built menu
        // keeps its old selection.
        this.currentType = currentType
    }

}
