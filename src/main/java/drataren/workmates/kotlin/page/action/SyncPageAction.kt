/*
 * Fetches one page of a category's sub-items over the network and merges it into PageState. The
 * action runs only when pages are enabled. For MORE syncs it derives the page number from how many
 * items are already held, and it returns null when the stored data reports nothing left. Search
 * mode counts and checks the search items instead of the regular ones.
 */
package drataren.workmates.kotlin.page.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.page.model.CategoryData
import drataren.workmates.kotlin.page.model.PageModel
import drataren.workmates.kotlin.page.model.PageSortModel
import drataren.workmates.kotlin.page.store.PageState
import drataren.workmates.kotlin.page.store.PageStore
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.PagingModel
import drataren.workmates.kotlin.share.model.SearchFilterModel
import drataren.workmates.kotlin.share.model.SyncType

class SyncPageAction(val id: String, private val syncType: SyncType, private val filter: SearchFilterModel? = null) : StateAsyncAction<PageState, PagingModel<PageModel>>() {

    override fun isValid(): Boolean {
        return SettingHelper.isPageEnabled()
    }

    override fun getStore(): StoreBase<PageState> {
        return StoreFactory.getStore(PageStore::class.java)
    }

    override fun executeAsync(state: PageState?): Observable<PagingModel<PageModel>>? {

        val search = this.filter?.search
        val data: CategoryData<PageModel>? = state?.pages?.get(this.id)
        val isSearchMode = this.filter?.isSearch ?: false

        var page = 0
        // For every other sync type, page stays 0, so the fetch starts from the beginning.
        if (syncType === SyncType.MORE) {

            //No more search items left to load
            if (isSearchMode && data != null && !data.hasSearchItemsLeft) return null
            //No more items left to load
            if (!isSearchMode && data != null && !data.hasItemsLeft) return null

            // A missing list counts as 0 items, so the request asks for page 0.
            page = if (isSearchMode) data?.searchItems?.size ?: 0 else data?.items?.size ?: 0
            // Integer division by the page size of 20, which is also the limit sent in the URL: 45
            // loaded items give page 2.
            page /= 20
        }

        // With no stored sort, a default PageSortModel supplies the sort parameters.
        val sort = state?.sort ?: PageSortModel()

        val urlSearch = UrlHelper.subCategoryUrl(this.id, sort.ascSort, sort.type, search, sort.pageOnTop, page, 20)

        val type = object : TypeToken<PagingModel<PageModel>>() {}.type
        return NetworkHelper.obsGet(urlSearch, type)
    }

    /**
     * Returns true only for an earlier SyncPageAction on the same id, so syncs of different
     * categories are not matched.
     */
    override fun cancelBefore(before: ActionBase<*>): Boolean {
        return before is SyncPageAction && before.id == this.id
    }

    override fun applyAsyncChanged(state: PageState?, updated: PagingModel<PageModel>?): PageState? {

        // A search code is passed only in search mode; otherwise updatePages receives null.
        val searchCode: Long? = if (filter != null && filter.isSearch) filter.code else null

        return state?.updatePages(this.id, syncType, searchCode, updated)
    }
}
