/*
 * Specializes SyncKudosBoardAction for the home screen. The kudos leader board is read from and
 * written to HomeState in HomeStore, and isMonth chooses between the month list and the all-time
 * list on both paths.
 */
package drataren.workmates.kotlin.home.action

import drataren.android.framework.data.ImmutableSet
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.home.model.KudosLeaderItem
import drataren.workmates.kotlin.home.store.HomeState
import drataren.workmates.kotlin.home.store.HomeStore
import drataren.workmates.kotlin.kudos.action.SyncKudosBoardAction
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.DetectModel
import drataren.workmates.kotlin.share.model.SyncType

class SyncKudosLeaderAction(isMonth: Boolean, syncType: SyncType) : SyncKudosBoardAction<HomeState>(isMonth, syncType) {
    override fun getStore(): StoreBase<HomeState> {
        return StoreFactory.getStore(HomeStore::class.java)
    }

    override fun getUrl(type: String, pageIndex: Int, pageSize: Int): String {
        // Passes null as the first argument and always asks for 20 items per page.
        return UrlHelper.kudosLeaderBoardUrl(null, type, pageIndex, 20)
    }

    override fun getItems(s: HomeState?, isMonth: Boolean): ImmutableSet<KudosLeaderItem>? {
        return (if (isMonth) s?.month else s?.allTime)?.items
    }

    @Suppress("UNCHECKED_CAST")
    override fun applyAsyncChanged(state: HomeState?, result: DetectModel<KudosLeaderItem?>?): HomeState? {
        // A null result returns the state unchanged; otherwise the cast drops the nullable item
        // type.
        val updated = result as DetectModel<KudosLeaderItem>? ?: return state

        // Only a LATEST sync asks the state updater to scroll up.
        val scrollUp = syncType == SyncType.LATEST

        return if (isMonth) state?.updateKudosLeaderMonth(updated, scrollUp)
        else state?.updateKudosLeaderAllTime(updated, scrollUp)
    }
}
