/*
 * Loads the signed-in employee's channel list from the server, page by page, and merges it into
 * ChannelStore's ChannelState. executeAsync reads the current state to choose between skipping, a
 * full reload and a fetch from the last sync date. The Pair it emits carries a date and the
 * fetched channels, and applyAsyncChanged passes both to ChannelState.updateMyChannel together
 * with the reset flag.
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
 * forceLoad defaults to true, so a bare constructor call always fetches. isReset both drops the
 * saved sync date for the request and is passed to updateMyChannel.
 */
class SyncMyChannelAction(
    private val forceLoad: Boolean = true,
    private val isReset: Boolean = false
) :
    StateAsyncAction<ChannelState, Pair<Date?, ArrayList<ChannelItem>>>() {

    /**
     * Returns null, so no request is built, when no employee is signed in, or when forceLoad is
     * false and the state already holds a lastSyncChannel date.
     */
    override fun executeAsync(s: ChannelState?): Observable<Pair<Date?, ArrayList<ChannelItem>>>? {
        val employeeId: String = AuthStore.instance.employeeId ?: return null
        // Skip when channels are already synced and no reload is forced
        if (!forceLoad && s?.lastSyncChannel != null) {
            return null
        }

        // Example: isReset true, or no state yet, sends null as the sync date, so paging starts
        // without a date filter. Otherwise the saved lastSyncChannel date is sent.
        val lastSyncChannel = if (isReset || s == null) {
            null
        } else {
            s.lastSyncChannel
        }

        // syncPaging is given the paged JSON type and a callback that builds each page URL from
        // the employee id, a page size of 100, the last-modified string and the start offset. Its
        // result is cast to the Pair this action emits. An exception thrown inside create is
        // delivered as onError, as RxJava does.
        return Observable.create { emitter: ObservableEmitter<Pair<Date?, ArrayList<ChannelItem>>> ->
            emitter.onNext(
                NetworkHelper.syncPaging<ChannelItem>(
                    lastSyncChannel,
                    object : TypeToken<PagingModel<ChannelItem>>() {}.type,
                    IFunction2 { lastModifiedDateString: String?, start: Long? ->
                        UrlHelper.includeChannelUrl(
                            employeeId,
                            100,
                            lastModifiedDateString,
                            start
                        )
                    }
                ) as Pair<Date?, ArrayList<ChannelItem>>)
            // Exactly one value is emitted, then the stream ends.
            emitter.onComplete()
        }
    }

    override fun getStore(): StoreBase<ChannelState> {
        return StoreFactory.getStore(ChannelStore::class.java)
    }

    override fun isValid(): Boolean {
        return SettingHelper.isWorkmatesEnabled()
    }

    /**
     * Returns true for any later SyncMyChannelAction, whatever its forceLoad or isReset values.
     */
    override fun cancelAfter(after: ActionBase<*>): Boolean {
        return after is SyncMyChannelAction
    }

    override fun applyAsyncChanged(
        state: ChannelState?,
        updated: Pair<Date?, ArrayList<ChannelItem>>?
    ): ChannelState? {
        return state?.updateMyChannel(updated, isReset)
    }
}
