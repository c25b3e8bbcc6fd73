/*
 * Pages through the excluded-channel endpoint, 100 items per request, starting from a date taken
 * from the state, and hands the resulting date and items, together with isReset, to
 * ChannelState.updateDiscoverChannel. All paging runs inside one Observable that emits a single
 * Pair and then completes. The action is valid only while Workmates is enabled in settings, and
 * cancelAfter matches any other SyncDiscoverChannelAction.
 */
package drataren.workmates.kotlin.channel.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.Date
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.function.IFunction2
import drataren.workmates.kotlin.auth.store.AuthStore
import drataren.workmates.kotlin.channel.model.ChannelItem
import drataren.workmates.kotlin.channel.store.ChannelState
import drataren.workmates.kotlin.channel.store.ChannelStore
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.PagingModel

/**
 * Syncs the channels the employee is not a member of. isReset starts from no last-sync date and
 * replaces the stored list; otherwise only changes since lastSyncDiscoverChannel are fetched.
 */
class SyncDiscoverChannelAction(private val isReset: Boolean = false) :
    StateAsyncAction<ChannelState, Pair<Date?, ArrayList<ChannelItem>>>() {

    override fun executeAsync(s: ChannelState?): Observable<Pair<Date?, ArrayList<ChannelItem>>>? {
        // Without a signed-in employee id no Observable is returned, so nothing is fetched.
        val employeeId: String = AuthStore.instance.employeeId ?: return null
        // A missing state is treated like a reset and also starts without a date.
        val lastSync = if (isReset || s == null) null else s.lastSyncDiscoverChannel

        return Observable.create { emitter: ObservableEmitter<Pair<Date?, ArrayList<ChannelItem>>> ->
            emitter.onNext(
                NetworkHelper.syncPaging<ChannelItem>(
                    lastSync,
                    object : TypeToken<PagingModel<ChannelItem>>() {}.type,
                    IFunction2 { lastModifiedDateString: String?, start: Long? ->
                        UrlHelper.excludeChannelUrl(employeeId, 100, lastModifiedDateString, start)
                    }
                ) as Pair<Date?, ArrayList<ChannelItem>>)
            // Completing after the single emission gives the action exactly one result to apply.
            emitter.onComplete()
        }
    }

    override fun getStore(): StoreBase<ChannelState> {
        return StoreFactory.getStore(ChannelStore::class.java)
    }

    override fun isValid(): Boolean {
        return SettingHelper.isWorkmatesEnabled()
    }

    override fun cancelAfter(after: ActionBase<*>): Boolean {
        return after is SyncDiscoverChannelAction
    }

    override fun applyAsyncChanged(
        state: ChannelState?,
        updated: Pair<Date?, ArrayList<ChannelItem>>?
    ): ChannelState? {
        // The same isReset that chose the start date tells updateDiscoverChannel how to apply the
        // result; a null state skips the update.
        return state?.updateDiscoverChannel(updated, isReset)
    }
}
