/*
 * Downloads the working periods as a JSON list, gives each period a locally generated id, and
 * hands the list to the TimeClockStore state together with the id of its first entry.
 */
package drataren.workmates.kotlin.timeClock.action

import com.google.gson.reflect.TypeToken

import io.reactivex.Observable

import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.timeClock.model.ClockPeriodItem
import drataren.workmates.kotlin.timeClock.store.TimeClockHelper
import drataren.workmates.kotlin.timeClock.store.TimeClockState
import drataren.workmates.kotlin.timeClock.store.TimeClockStore

class SyncPeriodAction : AsyncAction<TimeClockState, ArrayList<ClockPeriodItem>>() {
    override fun isValid(): Boolean {
        return SettingHelper.isTimeClockEnabled()
    }

    override fun getStore(): StoreBase<TimeClockState> {
        return StoreFactory.getStore(TimeClockStore::class.java)
    }

    override fun executeAsync(): Observable<ArrayList<ClockPeriodItem>> {
        // The anonymous TypeToken keeps the generic ArrayList<ClockPeriodItem> type at runtime, so
        // the response can be parsed as a list.
        val type = object : TypeToken<ArrayList<ClockPeriodItem>>(){}.type
        return NetworkHelper.obsGet(UrlHelper.workingPeriodUrl(), type);
    }

    override fun applyAsyncChanged(
        state: TimeClockState?,
        updated: ArrayList<ClockPeriodItem>?
    ): TimeClockState? {
        // Ids are generated before lastId is read, so lastId is the generated id of index 0. For
        // example, three periods give the first one's id. An empty list gives null, but
        // updatePeriods still runs with that empty list.
        updated?.forEach { it.id = TimeClockHelper.generatePeriodId(it) }
        val lastId = if(updated.isNullOrEmpty()) null else updated[0].id
        return if(updated != null) state?.updatePeriods(updated, lastId) else state;
    }
}
