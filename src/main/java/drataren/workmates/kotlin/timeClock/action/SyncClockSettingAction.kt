/*
 * Fetches the time clock settings from the server and passes them to the TimeClockStore state, but
 * only while the time clock is enabled in settings.
 */
package drataren.workmates.kotlin.timeClock.action

import io.reactivex.Observable

import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.timeClock.model.ClockSettingModel
import drataren.workmates.kotlin.timeClock.store.TimeClockState
import drataren.workmates.kotlin.timeClock.store.TimeClockStore

class SyncClockSettingAction : AsyncAction<TimeClockState, ClockSettingModel>() {
    override fun isValid(): Boolean {
        return SettingHelper.isTimeClockEnabled()
    }

    override fun getStore(): StoreBase<TimeClockState> {
        return StoreFactory.getStore(TimeClockStore::class.java)
    }

    override fun executeAsync(): Observable<ClockSettingModel> {
        // Sends a GET to the clock setting URL and parses the body into a single
        // ClockSettingModel.
        return NetworkHelper.obsGet(UrlHelper.clockSettingUrl(), ClockSettingModel::class.java);
    }

    override fun applyAsyncChanged(state: TimeClockState?, updated: ClockSettingModel?): TimeClockState? {
        // If either the response or the state is null, the current state is kept. Otherwise the
        // fetched settings go through updateSettingModel.
        return if(updated != null) state?.updateSettingModel(updated) else state;
    }
}
