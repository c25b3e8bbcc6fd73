/*
 * Downloads the terminology list and stores it in AuthStore. isValid reports false once
 * terminologies are held, so a stored list marks the action as not needed. The Gson TypeToken
 * carries the full generic list type, which plain class literals lose at runtime.
 */
package drataren.workmates.kotlin.auth.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.workmates.kotlin.auth.model.TerminologyModel
import drataren.workmates.kotlin.auth.store.AuthState
import drataren.workmates.kotlin.auth.store.AuthStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class SyncTerminologyAction : AsyncAction<AuthState, ArrayList<TerminologyModel>>()
{
    override fun isValid(): Boolean = AuthStore.instance.getTerminologies() == null

    override fun getStore(): StoreBase<AuthState> = AuthStore.instance

    override fun executeAsync(): Observable<ArrayList<TerminologyModel>>?
            = NetworkHelper.obsGet(UrlHelper.terminologyUrl(), object : TypeToken<ArrayList<TerminologyModel>>() {}.type)

    /**
     * A null result is dropped by setTerminologies, so the stored list and the saved data stay as
     * they were.
     */
    override fun applyAsyncChanged(state: AuthState?, updated: ArrayList<TerminologyModel>?): AuthState?
    {
        AuthStore.instance.setTerminologies(updated)
        return state
    }
}
