/*
 * Synchronises the whole employee directory with the server. On a first or resumed load, it pages
 * through the employee and permission endpoints using a reference-id cursor. Once a last-update
 * time exists and no cursor is pending, it fetches only changes since that time, throttled unless
 * forceLoad is set. Each batch gets its permissions merged in by employee id, is written to SQLite
 * and is handed to AddEmployeeAction with its cursor and timestamp. applyAsyncChanged returns the
 * state as is.
 */
package drataren.workmates.kotlin.employee.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.auth.store.AuthStore
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.model.EmployeeDetail
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.share.helper.ConfigHelper
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.SQLiteHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.PagingModel
import drataren.workmates.people.store.actions.SyncProfileAction
import drataren.workmates.people.store.actions.SyncSkillAction
import java.util.Date

class SyncEmployeesAction(private val forceLoad: Boolean = true) : StateAsyncAction<EmployeeState, Boolean>() {
    /**
     * Each paged request asks for up to 5000 items.
     */
    private val pageSize: Int = 5000

    override fun getStore(): StoreBase<EmployeeState> {
        return StoreFactory.getStore(EmployeeStore::class.java)
    }

    override fun sequence(action: ActionBase<*>): Boolean {
        return action is ResetEmployeeAction
    }

    override fun cancelAfter(after: ActionBase<*>): Boolean {
        return after is SyncEmployeesAction
    }

    override fun executeAsync(s: EmployeeState?): Observable<Boolean>? {
        if (s == null)
            return null

        // The millisecond field is preferred; the Date field is the fallback.
        val lastUpdatedTime = s.lastUpdatedTime ?: s.lastUpdated?.time
        // First load
        if (lastUpdatedTime == null && s.referenceId == null) {
            // With neither a timestamp nor a cursor this is a first load, so the skill list is
            // synced as well.
            SyncSkillAction(true).start()
        }

        // For example, a stored timestamp with a null referenceId takes the incremental path. A
        // non-null referenceId always resumes paging from that id, even when a timestamp exists.
        return if (lastUpdatedTime != null && s.referenceId == null)
            obsSync(Date(lastUpdatedTime), s.lastSyncTime)
        else
            obsPaging(s.referenceId)
    }

    /**
     * The Boolean only signals completion; employee data reaches the store through
     * AddEmployeeAction.
     */
    override fun applyAsyncChanged(state: EmployeeState?, updated: Boolean?): EmployeeState? {
        return state
    }

    private fun obsPaging(referenceId: String?): Observable<Boolean> {
        // NetworkHelper.get returns parsed bodies directly, so every page is fetched in turn,
        // blocking the thread that subscribes.
        return Observable.create({ subscriber ->
            var nextRefID: String? = referenceId
            var lastUpdated: Date? = null
            var shouldLoadMore = true

            while (shouldLoadMore) {
                val employeesResponse: PagingModel<EmployeeDetail>? = NetworkHelper.get(
                        UrlHelper.employeeUrl(nextRefID, pageSize),
                        object : TypeToken<PagingModel<EmployeeDetail>>() {}.type,
                        NetworkHelper.gzipHeader())

                val permissionResponse: PagingModel<EmployeeDetail>? = NetworkHelper.get(
                        UrlHelper.permissionUrl(nextRefID, pageSize),
                        object : TypeToken<PagingModel<EmployeeDetail>>() {}.type,
                        NetworkHelper.gzipHeader())

                // A failed request or an empty page ends the loop; pages already handled stay
                // saved.
                if (employeesResponse == null || permissionResponse == null || employeesResponse.items.isEmpty()) {
                    break
                }

                shouldLoadMore = employeesResponse.itemsLeft
                // The cursor is the id of the page's last item. For example, a 5000-item page with
                // itemsLeft true continues after item 5000's id, while itemsLeft false gives null.
                val newRefID = if (!shouldLoadMore || employeesResponse.items.isEmpty()) null else employeesResponse.items[employeesResponse.items.size - 1].id
                // The newest timestamp seen so far is carried forward across pages, as judged by
                // DateHelper.before.
                val newLastUpdated = if (DateHelper.before(lastUpdated, employeesResponse.lastUpdatedOn)) employeesResponse.lastUpdatedOn else lastUpdated

                updateEmployees(newRefID, newLastUpdated, employeesResponse.items, permissionResponse.items)

                lastUpdated = newLastUpdated
                nextRefID = newRefID
            }

            // True is emitted even when the loop stopped early on a failed request.
            subscriber.onNext(true)
            subscriber.onComplete()
        })
    }

    private fun obsSync(lastUpdated: Date, lastSync: Long): Observable<Boolean>? {
        // These durations are 300,000 ms and 14,400,000 ms.
        val expiredDuration = if (ConfigHelper.isTestApp()) 5 * 60 * 1000 else 4 * 60 * 60 * 1000 // 5 minutes in test apps, otherwise 4 hours
        // For example, with forceLoad false and a sync one hour ago in a normal app, 3,600,000 <
        // 14,400,000, so it returns null and makes no request.
        if (!forceLoad && ((System.currentTimeMillis() - lastSync) < expiredDuration)) {
            return null
        }

        // Segmentation is refreshed with every incremental sync that passes the throttle, started
        // before the Observable exists.
        SyncEmployeeSegmentation(true).start()

        return Observable.create({ subscriber ->
            val utcLastUpdated = DateHelper.toUTC(lastUpdated)
            val employeesResponse: PagingModel<EmployeeDetail>? = NetworkHelper.get(
                    UrlHelper.employeeUrl(utcLastUpdated),
                    object : TypeToken<PagingModel<EmployeeDetail>>() {}.type,
                    NetworkHelper.gzipHeader())

            val permissionResponse: PagingModel<EmployeeDetail>? = NetworkHelper.get(
                    UrlHelper.permissionUrl(utcLastUpdated),
                    object : TypeToken<PagingModel<EmployeeDetail>>() {}.type,
                    NetworkHelper.gzipHeader())

            // A failed request or an empty change list writes nothing, but true is still emitted.
            if (employeesResponse != null && permissionResponse != null) {
                if(employeesResponse.items.isNotEmpty())
                    // No cursor is passed because this path does not page.
                    updateEmployees(null, employeesResponse.lastUpdatedOn, employeesResponse.items, permissionResponse.items)
            }
            subscriber.onNext(true)
            subscriber.onComplete()
        })
    }

    private fun updateEmployees(nextRefID: String?,
                                lastUpdated: Date?,
                                employees: List<EmployeeDetail>,
                                permissions: List<EmployeeDetail>) {
        val refineItems = ArrayList<Employee>()
        var currentEmployee: EmployeeDetail? = null
        val myId = AuthStore.getInstance().employee?.id

        // Permission entries are keyed by employee id; a duplicate id keeps the last entry.
        val permissionByEmployeeId = permissions.associateBy { it.id }

        employees.forEach {
            if (myId == it.id) {
                currentEmployee = it
            }
            refineItems.add(EmployeeHelper.createEmployee(it))

            val permission = permissionByEmployeeId[it.id]
            // An employee with no matching permission entry gets null permissions, overwriting any
            // value it carried.
            it.permissions = permission?.permissions
        }

        currentEmployee?.let {
            // The signed-in user's profile is resynced only when that user appears in this batch.
            SyncProfileAction(it.id).start()
        }

        // SQLite receives the details after permissions were merged in above, then the store
        // update follows.
        SQLiteHelper.addEmployees(employees)
        AddEmployeeAction(refineItems, lastUpdated, nextRefID).start()
    }
}
