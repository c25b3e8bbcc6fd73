/*
 * Downloads positions, locations, divisions and departments in pages and merges them into the
 * organization store. executeAsync runs four paging syncs one after another inside a single
 * Observable. Each sync resumes from that kind's stored last sync time, and the results are
 * emitted as one OrganizationData. applyAsyncChanged merges that data into the state and starts an
 * UpdateTempOrgAction with the merged maps. cancelAfter returns true for any later SyncOrgAction,
 * and a non-forced run returns null when any organization map already has entries.
 */
package drataren.workmates.kotlin.org.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.function.IFunction2
import drataren.workmates.kotlin.org.model.Organization
import drataren.workmates.kotlin.org.model.OrganizationData
import drataren.workmates.kotlin.org.store.OrganizationState
import drataren.workmates.kotlin.org.store.OrganizationStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.PagingModel
import drataren.workmates.people.models.TempOrgData
import drataren.workmates.people.store.actions.UpdateTempOrgAction

/**
 * forcedLoad defaults to true, so only callers passing false get the cache check in executeAsync.
 */
class SyncOrgAction(private val forcedLoad: Boolean = true
) : StateAsyncAction<OrganizationState, OrganizationData>() {

    override fun getStore(): StoreBase<OrganizationState> = StoreFactory.getStore(OrganizationStore::class.java)

    override fun cancelAfter(after: ActionBase<*>): Boolean {
        return after is SyncOrgAction
    }

    // Skips syncing when any organization data is already cached, unless a forced load is requested
    override fun executeAsync(s: OrganizationState?): Observable<OrganizationData>?
            = if(forcedLoad || !(hasOrg(s?.positions) || hasOrg(s?.locations) || hasOrg(s?.divisions) || hasOrg(s?.departments)))
               /**
                * The four syncPaging calls run in order on the subscribing thread, so the single
                * emission happens only after all four have returned. Each call returns a pair:
                * first supplies the new sync time and second holds the fetched list.
                */
               Observable.create<OrganizationData> {
                   val positionType = object : TypeToken<PagingModel<Organization>>() {}.type
                   // Passes the last position sync time from state (null when state is null)
                   // together with a builder that turns syncPaging's two arguments into a paged
                   // position URL.
                   val positionInfo = NetworkHelper.syncPaging<Organization>(s?.lastSyncPosition, positionType,
                               object : IFunction2<String?, Long?, String?> {
                                    // Page size handed to the URL builder on every request. Each
                                    // of the four syncs uses its own copy of this value.
                                    private val page = 500
                                    override fun call(t1: String?, t2: Long?): String? {
                                        return UrlHelper.positionUrl(page, t1, t2)
                                    }
                                })

                 val locationType = object : TypeToken<PagingModel<Organization>>() {}.type
                 val locationInfo = NetworkHelper.syncPaging<Organization>(s?.lastSyncLocation, locationType,
                         object : IFunction2<String?, Long?, String?> {
                             private val page = 500
                             override fun call(t1: String?, t2: Long?): String? {
                                 return UrlHelper.locationUrl(page, t1, t2)
                             }
                         })

                 val divisionType = object : TypeToken<PagingModel<Organization>>() {}.type
                 val divisionInfo = NetworkHelper.syncPaging<Organization>(s?.lastSyncDivision, divisionType,
                         object : IFunction2<String?, Long?, String?> {
                             private val page = 500
                             override fun call(t1: String?, t2: Long?): String? {
                                 return UrlHelper.divisionUrl(page, t1, t2)
                             }
                         })

                 val departmentType = object : TypeToken<PagingModel<Organization>>() {}.type
                 val departmentInfo = NetworkHelper.syncPaging<Organization>(s?.lastSyncDepartment, departmentType,
                         object : IFunction2<String?, Long?, String?> {
                             private val page = 500
                             override fun call(t1: String?, t2: Long?): String? {
                                 return UrlHelper.departmentUrl(page, t1, t2)
                             }
                         })

                 // Built-in entries are removed from every list before they reach the state.
                 OrganizationData(
                         removeBuiltIn(positionInfo.second),
                         removeBuiltIn(locationInfo.second),
                         removeBuiltIn(divisionInfo.second),
                         removeBuiltIn(departmentInfo.second)).apply {
                    // A null first value leaves that kind's sync time null, so the next sync for
                    // that kind starts with no stored time.
                    this.lastSyncDepartment = departmentInfo.first?.time
                    this.lastSyncPosition = positionInfo.first?.time
                    this.lastSyncLocation = locationInfo.first?.time
                    this.lastSyncDivision = divisionInfo.first?.time
                 }.run { it.onNext(this); it.onComplete() }
            }
    else
       null

    override fun applyAsyncChanged(state: OrganizationState?, updated: OrganizationData?): OrganizationState? {
        // A null emission leaves the state as it is and starts no temp update.
        updated ?: return state
        // When state is null, updatedState is null too, yet UpdateTempOrgAction still starts with
        // all four maps null.
        val updatedState = state?.updateOrganization(updated)
        TempOrgData().apply {
            positions = updatedState?.positions
            locations = updatedState?.locations
            divisions = updatedState?.divisions
            departments = updatedState?.departments
            UpdateTempOrgAction(this).start()
        }
        return updatedState
    }

    /**
     * A null map counts as empty, so with a null state every check fails and a non-forced run
     * still syncs.
     */
    private fun hasOrg(map: HashMap<String, Organization>?) = (map?.size ?: 0) > 0

    /**
     * Builds a new list and leaves the input untouched; null entries are dropped.
     */
    private fun removeBuiltIn(list: List<Organization?>): ArrayList<Organization> {
        // Example: [a, null, b] where b is built in yields [a].
        val tmp = ArrayList<Organization>()
        list.forEach { if (it != null && !it.isBuiltIn) tmp.add(it) }
        return tmp
    }
}
