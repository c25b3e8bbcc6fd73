/*
 * Fetches one page of timesheet history for a clock period, optionally narrowed by timesheet type,
 * and merges that page into the TimeClockStore state. referenceId and isNewer only shape the
 * request URL. isRefresh and type are passed on to updateTimeSheet. sequence returns true for any
 * other SyncTimesheetHistoryAction.
 */
package drataren.workmates.kotlin.timeClock.action

import com.google.gson.reflect.TypeToken

import io.reactivex.Observable

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.PagingModel
import drataren.workmates.kotlin.timeClock.model.ClockPeriodItem
import drataren.workmates.kotlin.timeClock.model.TimesheetItem
import drataren.workmates.kotlin.timeClock.model.TimesheetType
import drataren.workmates.kotlin.timeClock.store.TimeClockState
import drataren.workmates.kotlin.timeClock.store.TimeClockStore

class SyncTimesheetHistoryAction(private val period: ClockPeriodItem?,
                                 private val type: TimesheetType?,
                                 private val referenceId: String?,
                                 private val isRefresh: Boolean,
                                 private val isNewer: Boolean = false): AsyncAction<TimeClockState, PagingModel<TimesheetItem>>() {
    override fun isValid(): Boolean {
        return SettingHelper.isTimeClockEnabled()
    }

    override fun getStore(): StoreBase<TimeClockState> {
        return StoreFactory.getStore(TimeClockStore::class.java)
    }

    override fun executeAsync(): Observable<PagingModel<TimesheetItem>>? {
        // Without a period there is nothing to request, so no observable is returned.
        if(period == null) return null;
        // The page size is fixed at 20. referenceId, type and isNewer are passed through
        // unchanged, and isNewer defaults to false.
        val url = UrlHelper.timesheetHistoryUrl(period, type, 20, referenceId, isNewer);
        val historyType = object : TypeToken<PagingModel<TimesheetItem>>(){}.type
        return NetworkHelper.obsGet(url, historyType);
    }

    override fun applyAsyncChanged(state: TimeClockState?, updated: PagingModel<TimesheetItem>?): TimeClockState? {
        // period?.id is non-null whenever a request was made, because executeAsync returns nothing
        // for a null period.
        return if(updated != null) state?.updateTimeSheet(updated, period?.id, isRefresh, type) else state;
    }

    override fun sequence(action: ActionBase<*>): Boolean {
        return action is SyncTimesheetHistoryAction
    }
}
