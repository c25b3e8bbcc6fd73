/*
 * Replaces the page sort settings, filling each field from the argument, then the current sort,
 * then a default.
 */
package drataren.workmates.kotlin.page.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.page.model.PageSortModel
import drataren.workmates.kotlin.page.store.PageState
import drataren.workmates.kotlin.page.store.PageStore
import drataren.workmates.kotlin.share.model.SortType

class UpdateSortCategoryAction(private val type: SortType?, private val ascSort: Boolean?, private val showAsList: Boolean?, private val pageOnTop: Boolean?) : ActionBase<PageState>() {
    override fun getStore(): StoreBase<PageState> {
        return StoreFactory.getStore(PageStore::class.java)
    }

    override fun applyChanged(current: PageState?): PageState? {

        val currentSort = current?.sort

        // Example: ascSort=false with the other arguments null and no current sort yields NAME,
        // descending, pageOnTop true and showAsList false.
        val newSort = PageSortModel().apply {
            this.type = this@UpdateSortCategoryAction.type ?: currentSort?.type ?: SortType.NAME

            this.ascSort = this@UpdateSortCategoryAction.ascSort ?: currentSort?.ascSort ?: true
            this.pageOnTop = this@UpdateSortCategoryAction.pageOnTop ?: currentSort?.pageOnTop ?: true

            this.showAsList = this@UpdateSortCategoryAction.showAsList ?: currentSort?.showAsList ?: false
        }

        // A null current state yields null, and nothing is updated.
        return current?.updateSort(newSort)
    }
}
