/*
 * Downloads the body of a single page when pages are enabled and stores it as the current page in
 * PageState.
 */
package drataren.workmates.kotlin.page.action

import io.reactivex.Observable

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.page.store.PageState
import drataren.workmates.kotlin.page.store.PageStore
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class SyncPageDetailAction(val pageId: String?) : AsyncAction<PageState, String>() {

    override fun isValid(): Boolean {
        return SettingHelper.isPageEnabled()
    }

    override fun getStore(): StoreBase<PageState> {
        return StoreFactory.getStore(PageStore::class.java)
    }

    override fun executeAsync(): Observable<String>? {
        // With no page id, no request is made.
        if (pageId == null) return null
        return NetworkHelper
                .obsGet(UrlHelper.pageDetailUrl(pageId))
                .map {
                    // A response with null data is stored as an empty string, not as null.
                    it.data ?: ""
                }
    }

    override fun cancelBefore(before: ActionBase<*>): Boolean {
        // Matches any earlier detail action whatever its pageId, so only the latest page request
        // is matched.
        return before is SyncPageDetailAction
    }

    override fun applyAsyncChanged(state: PageState?, updated: String?): PageState? {
        // The page id goes along with the body so updateCurrent can associate the two.
        return state?.updateCurrent(this.pageId, updated)
    }
}
