/*
 * Reloads the employee favourites from the server into the employee store. executeAsync first
 * resolves the favourites list id: it reuses the one kept in EmployeeState, or else looks it up by
 * name through FavoriteHelper. It then fetches the employees in that list. applyAsyncChanged turns
 * the result into ids, passes them to UpdateFavoriteAction and stores them with the resolved list
 * id.
 */
package drataren.workmates.kotlin.favorite.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import kotlin.Pair
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.favorite.store.actions.UpdateFavoriteAction
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.favorite.FavoriteHelper
import drataren.workmates.kotlin.favorite.model.FavoriteItem
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.shared.business.WebApiUrl

class SyncFavoriteEmployeeAction : StateAsyncAction<EmployeeState, Pair<Long?, List<FavoriteItem>>>() {
    override fun executeAsync(s: EmployeeState?): Observable<Pair<Long?, List<FavoriteItem>>> {
        // The blocking helper calls run one after another inside the emitter, so the id lookup
        // always finishes before the employee fetch starts.
        return Observable.create { emitter ->
            val favoriteListId = FavoriteHelper.getFavoriteListId(s?.favoriteListId)
            val list = if (favoriteListId != null) {
                val url = WebApiUrl.getEmployeesInListUrl(favoriteListId)
                val type = object : TypeToken<List<FavoriteItem>>() {}.type
                NetworkHelper.get<List<FavoriteItem>>(url, type)
            } else {
                null
            }
            // With no list id or a null reply, the pair carries an empty list, e.g. (null, []), so
            // the state is still refreshed rather than kept as it was.
            emitter.onNext(Pair(favoriteListId, list ?: ArrayList()))
            emitter.onComplete()
        }
    }

    override fun applyAsyncChanged(state: EmployeeState?, response: Pair<Long?, List<FavoriteItem>>?): EmployeeState? {
        if (response == null) return state

        // Null ids become empty strings instead of being dropped, so items with ids a and null
        // give ["a", ""].
        val temp = response.second.map { it.id.orEmpty() }
        UpdateFavoriteAction(temp).start()

        return state?.refreshFavorite(
            favoriteId = response.first,
            list = temp
        )
    }

    override fun cancelAfter(after: ActionBase<*>): Boolean {
        return after is SyncFavoriteEmployeeAction
    }

    override fun sequence(action: ActionBase<*>): Boolean {
        return action is UpdateFavoriteEmployeeAction
    }

    override fun getStore(): StoreBase<EmployeeState> {
        return StoreFactory.getStore(EmployeeStore::class.java)
    }
}
