/*
 * Adds employees to, or removes them from, the favourites list. applyChanged updates EmployeeState
 * with the list id it already holds, marked unsynced. executeAsync resolves the list id through
 * FavoriteHelper and posts or deletes the employee ids against that list. applyAsyncChanged
 * repeats the state change as synced with the resolved id, but only when the request succeeded.
 * Both state methods also start UpdateFavoriteAction with the favourites of the incoming state.
 */
package drataren.workmates.kotlin.favorite.action

import io.reactivex.Observable
import kotlin.Pair
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.ActionType
import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.helper.JsonHelper
import drataren.workmates.favorite.store.actions.UpdateFavoriteAction
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.favorite.FavoriteHelper
import drataren.workmates.kotlin.share.exception.PermissionException
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.shared.business.WebApiUrl

/**
 * Both id and list are handed to addFavorite and deleteFavorite, but only list is sent to the
 * server.
 */
class UpdateFavoriteEmployeeAction(
        private val id: String,
        private val isAdd: Boolean,
        private val list: List<String>
) : StateAsyncAction<EmployeeState, Pair<Long?, Boolean>>(true) {

    override fun applyAsyncChanged(state: EmployeeState?, response: Pair<Long?, Boolean>?): EmployeeState? {
        // A false flag covers both a failed request and a missing list id, because executeAsync
        // reports false without sending anything when no id is found; in either case the state is
        // returned as is.
        if (response == null || !response.second) return state

        val newState = if (isAdd) state?.addFavorite(response.first, list, id, true)
        else state?.deleteFavorite(response.first, list, id, true)

        UpdateFavoriteAction(state?.favorites?.toList()).start()
        return newState
    }

    override fun executeAsync(s: EmployeeState?): Observable<Pair<Long?, Boolean>> {
        return Observable.create { emitter ->
            val favoriteListId = FavoriteHelper.getFavoriteListId(s?.favoriteListId)
            val isSuccess = if (favoriteListId != null) {
                val url = WebApiUrl.getAddEmployeesToListUrl(favoriteListId)
                // If serialization yields null, an empty string is wrapped instead.
                val employeeIds = JsonHelper.serialize(list) ?: ""

                val content = JsonHelper.jsonListString("employeeIds", employeeIds)

                // Add and remove share one URL and body; only the HTTP method, POST or DELETE,
                // differs.
                val result = if (isAdd) NetworkHelper.post(url = url, data = content)
                else NetworkHelper.delete(url = url, data = content)
                result.isSuccess
            } else {
                false
            }

            emitter.onNext(Pair(favoriteListId, isSuccess))
            emitter.onComplete()
        }
    }

    override fun applyChanged(state: EmployeeState?): EmployeeState? {
        // This uses the id already in the state, which may be null, while the id resolved by
        // executeAsync is applied only in applyAsyncChanged.
        val newState = if (isAdd) state?.addFavorite(state.favoriteListId, list, id, false)
        else state?.deleteFavorite(state.favoriteListId, list, id, false)

        UpdateFavoriteAction(state?.favorites?.toList()).start()
        return newState
    }

    override fun onError(throwable: Throwable): ActionType {
        when (throwable) {
            is PermissionException -> {
                return ActionType.COMPLETE
            }
        }
        return ActionType.RETRY
    }

    override fun sequence(action: ActionBase<*>): Boolean {
        return action is SyncFavoriteEmployeeAction
                || action is UpdateFavoriteEmployeeAction
    }

    override fun getStore(): StoreBase<EmployeeState> {
        return StoreFactory.getStore(EmployeeStore::class.java)
    }
}
