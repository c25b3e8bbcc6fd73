/*
 * Fetches the portal list from the server in the background and writes it, sorted, into the
 * settings state. The action runs only while portals are enabled and targets SettingStore. When
 * the request completes, the stored portals are replaced by the sorted response.
 */
package drataren.workmates.kotlin.portal.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.portal.model.PortalModel
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.setting.store.SettingState
import drataren.workmates.kotlin.setting.store.SettingStore
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class SyncPortalAction : AsyncAction<SettingState, List<PortalModel>>() {
    override fun isValid(): Boolean = SettingHelper.isPortalEnabled()

    override fun getStore(): StoreBase<SettingState> = SettingStore.getInstance()

    /**
     * Answers true only when the other action is also a SyncPortalAction; every other action type
     * gets false.
     */
    override fun cancelAfter(after: ActionBase<*>): Boolean {
        return after is SyncPortalAction
    }

    override fun executeAsync(): Observable<List<PortalModel>> {
        val url = UrlHelper.portalUrl()
        val type = object : TypeToken<List<PortalModel>>() {}.type
        return NetworkHelper.obsGet(url, type)
    }

    /**
     * A null state yields null. A null response still reaches updatePortals as null, because the
     * sort is skipped.
     */
    override fun applyAsyncChanged(state: SettingState?, updated: List<PortalModel>?): SettingState? {
        // Most recently visited first, then by name, then by id
        return state?.updatePortals(updated?.sortedWith(Comparator { left, right ->
            var result = DateHelper.compare(right.lastVisitedOn, left.lastVisitedOn)
            if (result == 0) {
                result = StringHelper.compare(left.name, right.name)
            }

            if (result == 0) {
                result = StringHelper.compare(left.id, right.id)
            }

            return@Comparator result
        }))
    }
}
