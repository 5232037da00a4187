/*
 * Holds the paged draft list, built from the factory with a page size of 10 and placeholders
 * turned off.
 */
package com.belvibex.userlibrary.ui.draftandsent

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.belvibex.userlibrary.ui.draftandsent.model.DraftRow

class ViewModelDraft(page: Int, type: Int) : ViewModel() {
    /**
     * Kept public so the screen can register its refresh listener on the factory.
     */
    var draftItemDataSouceFactory = DraftItemDataSouceFactory(page, type)

    var draftLists: LiveData<PagedList<DraftRow>> = LivePagedListBuilder(draftItemDataSouceFactory, PagedList.Config.Builder()
            .setPageSize(10)
            .setEnablePlaceholders(false)
            .build()).build()
}
