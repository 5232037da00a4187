/*
 * Loads draft rows page by page from the user API for a keyed paged list, with each row's id as
 * its key. loadInitial and loadAfter build the same request from the mutable page counter and
 * type, send it through getEncryptionMap and RetrofitUtils.transformer, and pass the returned rows
 * to the paging callback. After a non-empty batch, each load stores the rows in typeRefresh, tells
 * OnRefresh and advances page. Because typeRefresh starts empty, onRefreshFail reaches the
 * listener only while nothing has loaded yet. loadBefore is empty, so the list only grows forward.
 */
package com.belvibex.userlibrary.ui.draftandsent

import androidx.paging.ItemKeyedDataSource

import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.userlibrary.api.UserApi
import com.belvibex.userlibrary.ui.draftandsent.model.DraftDataBean
import com.belvibex.userlibrary.ui.draftandsent.model.DraftRow

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import md5.CommonEncryptionUtils

/**
 * page is the next page number to request and type is sent as the "state" parameter; refresh
 * receives the load outcome.
 */
class DraftItemDataSouce(
        var page: Int, var type: Int,private val refresh: OnRefresh
) : ItemKeyedDataSource<Int, DraftRow>() {

    /**
     * Holds the last non-empty batch. It stays empty until the first rows arrive, which is what
     * limits failure reports to the period before any data has loaded.
     */
    private var typeRefresh: List<DraftRow> = mutableListOf()

    interface OnRefresh {
        fun onRefresh(typeRefresh: List<DraftRow>)

        fun onRefreshFail()
    }

    /**
     * Nothing is ever passed to this callback, so no earlier pages load.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<DraftRow>) {

    }

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<DraftRow>) {

        var map = mutableMapOf<String, Any>()
        // Every value is sent as a string; for example, page 1 and type 2 give "1" and "2". The
        // "rows" value of 10 matches the page size set in ViewModelDraft.
        map["page"] = "${page}"
        map["state"] = "${type}";
        map["rows"] = "10";
        map["mediaType"] = "0";
        // The map passes through getEncryptionMap, and the result is cast to HashMap<String,
        // String> before the request is made.
        apiGenerate.getDraftData(CommonEncryptionUtils.getEncryptionMap(map) as HashMap<String, String>).compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<DraftDataBean> {
                    override fun onComplete() {

                    }

                    override fun onError(e: Throwable) {
                        // An error reaches OnRefresh only if no rows have loaded yet; later errors
                        // do not reach the listener.
                        if (typeRefresh.size <= 0) {
                            refresh?.onRefreshFail()
                        }
                    }

                    override fun onNext(t: DraftDataBean) {
                        // Rows go to the paging callback before the size check, so an empty batch
                        // is also delivered as the result.
                        callback.onResult(t.rows!!)
                        if (t.rows != null && t.rows.size > 0) {
                            typeRefresh = t.rows
                            refresh?.onRefresh(t.rows)
                            // page advances only after a non-empty batch; after page 1 succeeds,
                            // the next request asks for page 2.
                            page++
                        }
                    }

                    override fun onSubscribe(d: Disposable) {

                    }
                })
    }

    /**
     * The request reads the page counter, not params.key, so the page it asks for depends on
     * earlier successful loads.
     */
    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<DraftRow>) {
        var map = mutableMapOf<String, Any>()
        map["page"] = "${page}"
        map["state"] = "${type}";
        map["rows"] = "10";
        map["mediaType"] = "0";
        apiGenerate.getDraftData(CommonEncryptionUtils.getEncryptionMap(map) as HashMap<String, String>).compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<DraftDataBean> {
                    override fun onComplete() {

                    }

                    override fun onError(e: Throwable) {
                        if (typeRefresh.size <= 0) {
                            refresh?.onRefreshFail()
                        }
                    }

                    override fun onNext(t: DraftDataBean) {
                        callback.onResult(t.rows!!)
                        if (t.rows != null && t.rows.size > 0) {
                            typeRefresh = t.rows
                            refresh?.onRefresh(t.rows)
                            page++
                        } else if (typeRefresh.size <= 0) {
                            refresh?.onRefreshFail()
                        }

                    }

                    override fun onSubscribe(d: Disposable) {

                    }
                })
    }

    /**
     * Created on first use and shared by both loads.
     */
    private val apiGenerate: UserApi by lazy {
        ServiceCreator.create(UserApi::class.java)
    }

    /**
     * The row id is the key Paging passes to loadAfter.
     */
    override fun getKey(item: DraftRow): Int = item.id


}
