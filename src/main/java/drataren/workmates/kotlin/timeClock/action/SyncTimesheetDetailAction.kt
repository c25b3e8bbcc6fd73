/*
 * Loads a single timesheet by id from the server and passes it to updateTimesheetDetail on the
 * TimeClockStore state.
 */
package drataren.workmates.kotlin.timeClock.action

import io.reactivex.Observable

import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.timeClock.model.TimesheetItem
import drataren.workmates.kotlin.timeClock.store.TimeClockState
import drataren.workmates.kotlin.timeClock.store.TimeClockStore

class SyncTimesheetDetailAction(private val id: String?) : AsyncAction<TimeClockState, TimesheetItem>()  {
    override fun isValid(): Boolean {
        return SettingHelper.isTimeClockEnabled()
    }

    override fun getStore(): StoreBase<TimeClockState> {
        return StoreFactory.getStore(TimeClockStore::class.java)
    }

    override fun executeAsync(): Observable<TimesheetItem>? {
        // With a null id no URL can be built, so no request observable is returned.
        if(id == null) return null;
        return NetworkHelper.obsGet(UrlHelper.timesheetDetailUrl(id), TimesheetItem::class.java)
    }

    override fun applyAsyncChanged(state: TimeClockState?, updated: TimesheetItem?): TimeClockState? {
        // A null response or a null state leaves the state unchanged.
        return if(updated != null) state?.updateTimesheetDetail(updated) else  state
    }
}
