/*
 * Builds DraftItemDataSouce instances for the paged list and forwards each source's refresh
 * results to a listener registered through setonRefresh.
 */
package com.belvibex.userlibrary.ui.draftandsent

import androidx.paging.DataSource

import com.belvibex.userlibrary.ui.draftandsent.model.DraftRow

class DraftItemDataSouceFactory(
        var page: Int, var type: Int
) : DataSource.Factory<Int, DraftRow>() {
    override fun create(): DataSource<Int, DraftRow> {
        // Every source gets the factory's own page and type, so a newly created source starts from
        // that page.
        return DraftItemDataSouce(page, type, object : DraftItemDataSouce.OnRefresh {
            override fun onRefresh(typeRefresh: List<DraftRow>) {
                // The listener must be registered before the first load reports, because it is
                // read with !!.
                refresh!!.onRefresh(typeRefresh)
            }

            override fun onRefreshFail() {
                refresh!!.onRefreshFail()
            }
        })
    }

    interface OnRefresh {
        fun onRefresh(typeRefresh: List<DraftRow>)

        fun onRefreshFail()
    }

    private var refresh: OnRefresh? = null
    fun setonRefresh(refresh: OnRefresh) {
        this.refresh = refresh
    }
}
