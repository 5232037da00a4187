/*
 * Shows the user's draft or published articles, chosen by type, and resends one on tap. onCreate
 * sets up the toolbar title, adapter and recycler view first. It then gets a ViewModelDraft built
 * from page and type and passes each list it emits to the adapter. It also registers a refresh
 * callback that shows or hides the no-content view. Tapping an item calls send with that row's id,
 * which posts an encrypted request and closes the screen when a response arrives.
 */
package com.belvibex.userlibrary.ui.draftandsent

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.showToastOnUiThread
import com.belvibex.userlibrary.R
import com.belvibex.userlibrary.api.UserApi
import com.belvibex.userlibrary.ui.draftandsent.adapter.DraftAdapter
import com.belvibex.userlibrary.ui.draftandsent.model.DraftRow
import com.google.gson.Gson
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_draft.*
import md5.CommonEncryptionUtils

class DraftActivity : BaseActivity() {

    /**
     * Read in initView and getViewModelDraft: 1 selects the publish title and any other value the
     * draft title; the adapter and view model also receive it.
     */
    @JvmField
    @Autowired
    var type = 0

    /**
     * Starts at 1 and is only read when the view model is first created; nothing here changes it.
     */
    private var page = 1
    private lateinit var viewModelDraft: ViewModelDraft
    private lateinit var draftAdapter: DraftAdapter


    /**
     * initView must run before initData because the list observer calls draftAdapter, which
     * initView assigns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_draft)
        initView()
        initData()
    }

    private fun initView() {
        if (type == 1) {
            toolbarCustomToolBar.setCustomTitle("发布")
        } else {
            toolbarCustomToolBar.setCustomTitle("草稿")
        }
        // The click callback ignores position and resends only by the row's id.
        draftAdapter = DraftAdapter(type, this@DraftActivity, object : OnItemViewClickListener<DraftRow> {
            override fun onItemViewClick(position: Int, data: DraftRow) {
                send(data.id)
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(this@DraftActivity, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = draftAdapter
    }

    private fun initData() {
        MyLog.Logd("DraftActivity type is $type")
        viewModelDraft = getViewModelDraft()
        viewModelDraft.draftLists.observe(this@DraftActivity, Observer { pagedList ->
            draftAdapter.submitList(pagedList)
        })
        //设置回调，用户判定当前样式
        viewModelDraft.draftItemDataSouceFactory.setonRefresh(object : DraftItemDataSouceFactory.OnRefresh {
            override fun onRefreshFail() {
                showNoContentView("暂无数据")
            }

            // A non-empty result hides the empty-state view; an empty list shows it, as does a
            // failed refresh.
            override fun onRefresh(typeRefresh: List<DraftRow>) {
                if (typeRefresh.size > 0) {
                    hideNoContentView()
                } else {
                    showNoContentView("暂无数据")
                }
            }
        })
    }

    private fun getViewModelDraft(): ViewModelDraft {
        return ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The factory ignores modelClass and always builds ViewModelDraft from the current
                // page and type. Because ViewModelProviders keeps one model per activity, a
                // recreated activity gets the existing model back and this factory is not called
                // again.
                return ViewModelDraft(page, type) as T
            }
        }).get(ViewModelDraft::class.java)
    }

    private fun send(id: Int) {
        val body = HashMap<String, Any>()
        // The id is sent under the key "articleaId", and the map is passed through
        // getEncryptionMap before the request.
        body["articleaId"] = id
        ServiceCreator.create(UserApi::class.java).upDraftData(CommonEncryptionUtils.getEncryptionMap(body) as HashMap<String, String>)
                .compose(RetrofitUtils.transformer())
                .subscribe(object : io.reactivex.Observer<String> {
                    override fun onComplete() {
                        MyLog.Logd("upDraftData onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("upDraftData onSubscribe")
                    }

                    override fun onNext(t: String) {
                        MyLog.Logd("upDraftData onNext is ${Gson().toJson(t)}")
                        showToastOnUiThread("重发成功")
                        // The screen closes only after a response value arrives; an error is
                        // logged and the activity stays open.
                        finish()
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("upDraftData onError is ${Gson().toJson(e)}")
                    }
                })
    }
}
