/*
 * Fetches the current user's id from the server and records it in AuthStore, but only when the
 * store has no id yet; otherwise executeAsync returns null. Errors ask for a retry.
 */
package drataren.workmates.kotlin.auth.action

import io.reactivex.Observable
import drataren.android.framework.database.action.ActionType
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.workmates.kotlin.auth.store.AuthState
import drataren.workmates.kotlin.auth.store.AuthStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class GetCurrentUserIdAction : AsyncAction<AuthState, String?>() {
    override fun getStore(): StoreBase<AuthState> = AuthStore.instance

    // The id comes back as a JSON string, so the surrounding quotes are stripped
    override fun executeAsync(): Observable<String?>? =
            if (AuthStore.instance.userId == null) NetworkHelper.obsGet(UrlHelper.getCurrentIdUrl()).map { it.data?.replace("\"", "") } else null

    override fun onError(throwable: Throwable): ActionType = ActionType.RETRY

    /**
     * The id is written through AuthStore.setCurrentUserId, which saves and calls nextState. The
     * state passed in is returned unchanged.
     */
    override fun applyAsyncChanged(state: AuthState?, updated: String?): AuthState?
    {
        AuthStore.instance.setCurrentUserId(updated)
        return state
    }
}
