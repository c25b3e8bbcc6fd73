/*
 * Async action that fetches the kudos badge list and applies it to KudosStore's state, gated by
 * the same workmates-or-kudos check as the other kudos syncs. Besides updating the state through
 * updateBadges, applying a result also starts AddKudosBadgeAction with the same list.
 */
package drataren.workmates.kotlin.kudos.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.kudos.model.KudosBadgeItem
import drataren.workmates.kotlin.kudos.store.KudosState
import drataren.workmates.kotlin.kudos.store.KudosStore
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kudos.action.AddKudosBadgeAction
import drataren.workmates.shared.business.WebApiUrl

class SyncKudosBadgeAction : AsyncAction<KudosState, List<KudosBadgeItem>>() {
    override fun isValid(): Boolean = SettingHelper.hasWorkmates() || SettingHelper.hasKudos()

    override fun getStore(): StoreBase<KudosState>? {
        return StoreFactory.getStore<KudosStore>(KudosStore::class.java)
    }

    override fun executeAsync(): Observable<List<KudosBadgeItem>> {
        val type = object : TypeToken<List<KudosBadgeItem>>() {}.type

        return NetworkHelper.obsGet(WebApiUrl.getKudosBadgeUrl(), type)
    }

    override fun applyAsyncChanged(state: KudosState?,
                                   updated: List<KudosBadgeItem>?): KudosState? {
        // Started before the state check, so the badge list is handed on even when the store state
        // is null.
        AddKudosBadgeAction(updated).start()

        return state?.updateBadges(updated)
    }
}
