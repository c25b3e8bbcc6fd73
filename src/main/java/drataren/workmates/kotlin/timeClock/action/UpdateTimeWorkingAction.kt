/*
 * Sends edited working times for one timesheet to the server as a JSON POST body. The timesheet
 * returned in reply is stored through updateTimesheetDetail.
 */
package drataren.workmates.kotlin.timeClock.action

import io.reactivex.Observable

import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.helper.JsonHelper
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.timeClock.model.TimesheetItem
import drataren.workmates.kotlin.timeClock.model.WorkingTimeModel
import drataren.workmates.kotlin.timeClock.store.TimeClockState
import drataren.workmates.kotlin.timeClock.store.TimeClockStore

class UpdateTimeWorkingAction(private val id: String?,
                              private val model: WorkingTimeModel) : AsyncAction<TimeClockState, TimesheetItem>() {
    override fun isValid(): Boolean {
        return SettingHelper.isTimeClockEnabled()
    }

    override fun getStore(): StoreBase<TimeClockState> {
        return StoreFactory.getStore(TimeClockStore::class.java)
    }

    override fun executeAsync(): Observable<TimesheetItem>? {
        // A null id means no URL can be built, so no request is made.
        if(id == null) return null;
        // The model is serialized with JsonHelper before posting. The response is parsed as a
        // TimesheetItem of its own.
        return NetworkHelper.obsPost(UrlHelper.updateTimesheetDetailUrl(id), JsonHelper.serialize(model), TimesheetItem::class.java)
    }

    override fun applyAsyncChanged(state: TimeClockState?, updated: TimesheetItem?): TimeClockState? {
        // It is the server's reply that reaches the state, not the local model, and only when that
        // reply is non-null.
        return if(updated != null) state?.updateTimesheetDetail(updated) else state
    }
}
