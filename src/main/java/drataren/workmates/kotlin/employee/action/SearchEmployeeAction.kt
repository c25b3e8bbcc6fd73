/*
 * Runs a paged employee search on the server for one search code and stores the returned employee
 * ids in the employee state. applyChanged updates the entry for that code with the sync type.
 * executeAsync builds the request from the entry's next page index, and applyAsyncChanged writes
 * the page of ids and an id-to-member-type map. The map stays empty unless includeMemberType is
 * set.
 */
package drataren.workmates.kotlin.employee.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.ActionType
import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.helper.JsonHelper
import drataren.workmates.group.model.constants.MemberType
import drataren.workmates.kotlin.employee.model.SearchEmployeeItem
import drataren.workmates.kotlin.employee.model.SearchEmployeeParams
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.PagingModel
import drataren.workmates.kotlin.share.model.SyncType

class SearchEmployeeAction(private val hasFilter: Boolean,
                           private val search: SearchEmployeeParams,
                           private val syncType: SyncType = SyncType.LATEST)
    : StateAsyncAction<EmployeeState, Pair<PagingModel<String>, HashMap<String, MemberType>>>(true) {

    override fun applyAsyncChanged(
            state: EmployeeState?,
            updated: Pair<PagingModel<String>, HashMap<String, MemberType>>?): EmployeeState? {
        return if (updated != null) {
            state?.updateSearch(search.code, syncType, updated)
        } else {
            state
        }
    }

    override fun executeAsync(state: EmployeeState?): Observable<Pair<PagingModel<String>, HashMap<String, MemberType>>>? {
        // Without a filter, no request is made and there is no async result.
        if (!hasFilter) return null

        val searchInfo = state?.getEmployeeSearch(search.code)
        if (searchInfo != null) {
            // Asking for MORE when the stored entry has no next page does nothing. For other sync
            // types, a missing index starts again at page 0.
            if (syncType == SyncType.MORE && searchInfo.nextPageIndex == null) return null
            search.pageIndex = searchInfo.nextPageIndex ?: 0

            val (url, body) = Pair(UrlHelper.searchEmployeeUrl(), JsonHelper.serialize(search))

            // Here each response item is an object. The paging fields are copied, the ids are
            // collected in order, and each id is mapped to its member type, with a missing type
            // set to Member.
            if (search.includeMemberType) {
                val type = object : TypeToken<PagingModel<SearchEmployeeItem>>() {}.type
                return NetworkHelper.obsPost<PagingModel<SearchEmployeeItem>>(url, body, type).map {
                    val pagingModel = PagingModel<String>()
                    val hashMap = HashMap<String, MemberType>()

                    pagingModel.itemsLeft = it.itemsLeft
                    pagingModel.nextPageIndex = it.nextPageIndex
                    pagingModel.lastUpdatedOn = it.lastUpdatedOn
                    pagingModel.hasDeletedItem = it.hasDeletedItem

                    it.items.forEach { searchItem ->
                        pagingModel.items.add(searchItem.id)
                        hashMap[searchItem.id] = searchItem.memberType ?: MemberType.Member
                    }

                    Pair(pagingModel, hashMap)
                }
            } else {
                // The response already holds plain ids, so it is paired with an empty member-type
                // map.
                val type = object : TypeToken<PagingModel<String>>() {}.type
                return NetworkHelper.obsPost<PagingModel<String>>(url, body, type).map {
                    Pair(it, HashMap<String, MemberType>())
                }
            }
        }

        // If no search entry is stored for this code, no request is sent.
        return null
    }

    override fun applyChanged(state: EmployeeState?): EmployeeState? {
        return state?.updateSearchCode(search.code, syncType)
    }

    /**
     * Returns true for any earlier SearchEmployeeAction, whatever its code.
     */
    override fun cancelBefore(before: ActionBase<*>): Boolean {
        return before is SearchEmployeeAction
    }

    /**
     * FinishSearchAction is started before the base error handling, so the search entry is updated
     * even when the request fails.
     */
    override fun onError(throwable: Throwable): ActionType {
        FinishSearchAction(search.code).start()

        return super.onError(throwable)
    }

    override fun sequence(action: ActionBase<*>): Boolean {
        return action is SearchEmployeeAction
    }

    override fun getStore(): StoreBase<EmployeeState> {
        return StoreFactory.getStore(EmployeeStore::class.java)
    }
}
