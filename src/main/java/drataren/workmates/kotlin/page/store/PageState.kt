/*
 * Holds page-list state: the sort settings, per-category paging data keyed by category id, and the
 * page currently open. Each update method changes this instance first and then returns
 * cloneState(), so the returned copy carries the change.
 */
package drataren.workmates.kotlin.page.store

import drataren.android.framework.data.ImmutableList
import drataren.android.framework.data.ImmutableMap
import drataren.android.framework.database.store.JsonState
import drataren.workmates.kotlin.page.model.CategoryData
import drataren.workmates.kotlin.page.model.PageModel
import drataren.workmates.kotlin.page.model.PageSortModel
import drataren.workmates.kotlin.share.model.PagingModel
import drataren.workmates.kotlin.share.model.SyncType

class PageState: JsonState<PageState>() {
    var sort = PageSortModel()

    var pages = ImmutableMap<String, CategoryData<PageModel>>()

    @Transient
    var currentPage: Pair<String?, String?>? = null

    fun updateSort(update: PageSortModel): PageState {
        sort = update
        return cloneState()
    }

    fun updateCurrent(pageId: String?, detail: String?): PageState {
        currentPage = pageId to detail
        return cloneState()
    }

    fun updatePages(id: String, syncType: SyncType, code: Long?, model: PagingModel<PageModel>?): PageState? {
        // A null model leaves the state unchanged and returns null.
        model ?: return null

        pages[id] ?: run {
            pages[id] = CategoryData<PageModel>()
        }
        val item = pages[id]!!
        // A null code means a normal listing, so search data is cleared. A non-null code stores
        // search results under that code, which obsPages compares with the filter code. In both
        // branches LATEST replaces the list and other sync types append to it.
        if (code == null) {
            item.searchCode = null
            item.hasSearchItemsLeft = false
            item.items = (if (syncType == SyncType.LATEST) ImmutableList(model.items) else item.items.add(model.items))
            item.hasItemsLeft = model.itemsLeft
            item.searchItems = ImmutableList()
        } else {
            item.searchCode = code
            item.hasSearchItemsLeft = model.itemsLeft
            item.searchItems =
                (if (syncType == SyncType.LATEST) ImmutableList(model.items) else item.searchItems.add(
                    model.items
                ))
        }
        return cloneState()
    }
}
