/*
 * Fetches the summary of one given clock period and stores it in the TimeClockStore state under
 * that period's id.
 */
package drataren.workmates.kotlin.timeClock.action

import io.reactivex.Observable

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.timeClock.model.ClockPeriodItem
import drataren.workmates.kotlin.timeClock.model.PeriodSummaryItem
import drataren.workmates.kotlin.timeClock.store.TimeClockState
import drataren.workmates.kotlin.timeClock.store.TimeClockStore

class SyncSummaryPeriodAction(private val period: ClockPeriodItem): AsyncAction<TimeClockState, PeriodSummaryItem>() {
    override fun isValid(): Boolean {
        return SettingHelper.isTimeClockEnabled()
    }

    override fun getStore(): StoreBase<TimeClockState> {
        return StoreFactory.getStore(TimeClockStore::class.java);
    }

    override fun executeAsync(): Observable<PeriodSummaryItem> {
        // The URL is built from the whole period item, not just from its id.
        return NetworkHelper.obsGet(UrlHelper.summaryPeriodUrl(period), PeriodSummaryItem::class.java);
    }

    override fun applyAsyncChanged(
        state: TimeClockState?,
        updated: PeriodSummaryItem?
    ): TimeClockState? {
        // The id comes from the constructor's period rather than from the response, so the summary
        // is filed under the period that was requested.
        return if(updated != null) state?.updateSummaryPeriod(period.id, updated) else state;
    }

    override fun sequence(action: ActionBase<*>): Boolean {
        // Returns true for any other SyncSummaryPeriodAction, whatever its period, and false for
        // every other action type.
        return action is SyncSummaryPeriodAction
    }
}
