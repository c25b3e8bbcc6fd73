/*
 * Gathers employee helpers in one singleton: it turns People and detail models into Employee and
 * EmployeeDetail, maps raw role, status and leave codes to enums, and builds display strings and
 * colors. List screens go through searchEmployees and addEmployees. These take ids from a stored
 * search or a local SQLite query, drop ids that fail the restriction maps, wrap each Employee with
 * organization titles and presence, and sort. The obs functions join store observables with
 * combineLatest and rebuild their lists on every emission. Ids with no record found by getEmployee
 * are queued in missEmployeeIds, and addMissing arms a 300 ms one-shot timer; syncMissingEmployees
 * hands the queued ids to SyncMissingEmployeeAction and clears the queue.
 */
package drataren.workmates.kotlin.employee.store

import android.content.Context
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.functions.Function4
import io.reactivex.functions.Function5
import java.text.Collator
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import drataren.android.framework.data.ImmutableList
import drataren.android.framework.data.ImmutableMap
import drataren.android.framework.database.store.IChanged
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.function.IFunction1
import drataren.android.framework.helper.CollectionHelper
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.auth.store.AuthStore
import drataren.workmates.kotlin.channel.model.ChannelUIModel
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.employee.action.ResetEmployeeAction
import drataren.workmates.kotlin.employee.action.SyncMissingEmployeeAction
import drataren.workmates.kotlin.employee.model.AccountStatusType
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.model.EmployeeAction
import drataren.workmates.kotlin.employee.model.EmployeeDetail
import drataren.workmates.kotlin.employee.model.EmployeeFilter
import drataren.workmates.kotlin.employee.model.EmployeePermission
import drataren.workmates.kotlin.employee.model.EmployeeSpotlight
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.kotlin.employee.model.ExtraEmployeeDetail
import drataren.workmates.kotlin.employee.model.GhostWriterChannel
import drataren.workmates.kotlin.employee.model.GhostWriterRestriction
import drataren.workmates.kotlin.employee.model.LeaveStatusType
import drataren.workmates.kotlin.employee.model.PostAdministratorSetting
import drataren.workmates.kotlin.employee.model.SearchEmployeeModel
import drataren.workmates.kotlin.employee.model.SecurityRoleType
import drataren.workmates.kotlin.employee.model.SegmentationType
import drataren.workmates.kotlin.employee.ui.FilterEmployeeFragment
import drataren.workmates.kotlin.feed.model.EmployeeRestriction
import drataren.workmates.kotlin.org.model.Organization
import drataren.workmates.kotlin.org.store.OrganizationState
import drataren.workmates.kotlin.org.store.OrganizationStore
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.setting.store.SettingStore
import drataren.workmates.kotlin.share.activity.GeneralActivity
import drataren.workmates.kotlin.share.helper.SQLiteHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParamType
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.model.DetectChangedModel5
import drataren.workmates.kotlin.share.model.DetectStateChanged4
import drataren.workmates.kotlin.share.store.PresenceState
import drataren.workmates.kotlin.share.store.PresenceStore
import drataren.workmates.people.models.NewPeople
import drataren.workmates.people.models.People
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity
import drataren.workmates.shared.business.ShareHelper as BusinessShareHelper
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.localize.LocalizeUtil
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.models.RestrictModel

object EmployeeHelper {
    /**
     * Holds the pending one-shot timer armed by toggleTimer, or null once disarmed; it is only
     * reassigned inside the synchronized toggleTimer.
     */
    private var timer: Timer? = null

    /**
     * Ids queued for a later sync because no employee record was found for them; reassigned by
     * updateMissEmployeeId and removeMissEmployeeId, and reset to empty by syncMissingEmployees.
     */
    private var missEmployeeIds: ImmutableList<String> = ImmutableList()
    /**
     * Employees found by loadEmployee; it is checked before the SQLite query on later lookups.
     */
    private var missEmployees: ImmutableMap<String, Employee> = ImmutableMap()

    /**
     * The object lock is held across the copy and the clear, so an id added by addMissing on
     * another thread waits and cannot slip in between and be lost.
     */
    @Synchronized
    internal fun syncMissingEmployees() {
        // The ArrayList copy gives the action its own list, apart from the queue that is cleared
        // right after.
        val employeeIds = ArrayList(missEmployeeIds)
        SyncMissingEmployeeAction(employeeIds).start()
        updateMissEmployeeId(null)
    }

    @Synchronized
    internal fun toggleTimer(enable: Boolean) {
        // Cancelling first drops any task still waiting, so a burst of calls with enable true runs
        // the task once, 300 ms after the last call. With enable false nothing is rescheduled.
        timer?.cancel()

        if (enable) {
            // Used as the delay of a one-shot schedule: the task runs once, 300 ms after arming,
            // not repeatedly.
            val period = 300L
            // A cancelled Timer cannot schedule again, so each arming needs a fresh Timer in place
            // of the cancelled one.
            timer = Timer().apply {
                this.schedule(toggleTimerTask(), period)
            }
        } else {
            timer = null
        }
    }

    @Synchronized
    private fun updateMissEmployeeId(employeeId: String?) {
        // A null id resets the queue to a new empty list; syncMissingEmployees relies on this to
        // clear it. Otherwise the queue becomes the list returned by update for that id.
        missEmployeeIds = employeeId?.let { missEmployeeIds.update(it) } ?: ImmutableList()
    }

    @Synchronized
    private fun removeMissEmployeeId(pendingEmployeeIds: List<String>) {
        // Replaces the queue with the list returned by delete for the given ids.
        missEmployeeIds = missEmployeeIds.delete(pendingEmployeeIds)
    }

    /**
     * Builds the words for the local SQLite query. A blank search gives null words. Otherwise the
     * text is lowercased, the SQL LIKE wildcard characters % and _ get a backslash prefix, and the
     * text is split on single spaces, e.g. "Ann_Lee dev" becomes ["ann\_lee", "dev"]. A null
     * result from SQLiteHelper becomes an empty list.
     */
    private fun filterEmployees(filter: EmployeeFilter): ArrayList<String> {
        val searchWords = if (StringHelper.isEmpty(filter.search)) null else
            StringHelper.toLowerCase(filter.search)?.replace("%", "\\%")?.replace("_", "\\_")?.split(" ")

        return SQLiteHelper.filterEmployees(searchWords, filter) ?: arrayListOf()
    }

    private fun addEmployees(employeeIds: List<String>?, organization: OrganizationState?,
                             presence: PresenceState?, employeeMap: Map<String, Employee>,
                             result: ArrayList<EmployeeUIModel>, segmentMap: Map<String, Any?>? = null,
                             restriction: EmployeeRestriction? = null, sort: Boolean = true) {

        // A null id list adds nothing and also skips the sort, so result stays untouched.
        employeeIds ?: return

        // Each restriction map acts only when present. A present but empty include, member or
        // segment map rejects every id, while empty location, division or department maps accept
        // everyone.
        val memberMap = restriction?.memberMap
        val includeIdMap = restriction?.includeIdMap
        val excludeIdMap = restriction?.excludeIdMap
        val locationIdMap = restriction?.locationIdMap
        val divisionIdMap = restriction?.divisionIdMap
        val departmentIdMap = restriction?.departmentIdMap

        for (employeeId in employeeIds) {
            // Id-level checks run before the employee lookup: the id must be in segmentMap,
            // includeIdMap and memberMap when each is given, and must not be in excludeIdMap.
            if ((segmentMap != null && !segmentMap.containsKey(employeeId)) ||
                    (includeIdMap != null && !includeIdMap.containsKey(employeeId)) ||
                    (excludeIdMap != null && excludeIdMap.containsKey(employeeId)) ||
                    (memberMap != null && !memberMap.containsKey(employeeId))) continue

            val employee = employeeMap[employeeId]
            // Ids with no loaded employee, or an inactive one, are dropped silently; unlike
            // getEmployee, nothing is queued for sync here.
            if (employee == null || !employee.isActive) continue

            // Organization filters are ANDed: an employee must match every non-empty map, e.g.
            // location {L1} plus department {D2} keeps only people who are in both L1 and D2.
            val isMatchLocation = locationIdMap.isNullOrEmpty() || locationIdMap.containsKey(employee.locationId)
            val isMatchDivision = divisionIdMap.isNullOrEmpty() || divisionIdMap.containsKey(employee.divisionId)
            val isMatchDepartment = departmentIdMap.isNullOrEmpty() || departmentIdMap.containsKey(employee.departmentId)

            if (!isMatchLocation || !isMatchDivision || !isMatchDepartment) continue

            val employeeUIModel = getEmployeeUIModel(employee, organization, presence)
            // memberType is null when no member map is given or when the id maps to null.
            employeeUIModel.memberType = memberMap?.get(employeeId)
            result.add(employeeUIModel)
        }

        // The sort covers the whole result list, including models the caller put there before this
        // call.
        if (sort) {
            val col = LocalizeUtil.getCollator()
            // Orders by collator-compared full name, then by id, so equal names still get a
            // stable, repeatable order.
            result.sortWith(Comparator { obj1, obj2 ->
                val order = LocalizeUtil.compare(col, obj1.employee.fullName, obj2.employee.fullName)
                if (order == 0) StringHelper.compare(obj1.employee.id, obj2.employee.id)
                else order
            })

            // Names starting with a non-letter are moved to the end of the list
            val specialEmployees = ArrayList<EmployeeUIModel>()
            // The scan stops at the first name that is empty or starts with a letter, so only the
            // run of non-letter names at the head of the sorted list moves, e.g. [#ops, 1st team,
            // Alpha, Beta] becomes [Alpha, Beta, #ops, 1st team].
            for (employeeUI in result) {
                val name = employeeUI.employee.fullName ?: ""
                if (name.isNotEmpty() && !StringHelper.isLetter(name[0])) specialEmployees.add(employeeUI)
                else break
            }

            if (specialEmployees.isNotEmpty()) {
                // Removal matches by equals through a set; the moved models are then appended in
                // their sorted order.
                result.removeAll(specialEmployees.toSet())
                result.addAll(specialEmployees)
            }
        }
    }

    /**
     * Fills result with the models for one filter. When filter.hasFilter() is true, ids come
     * unsorted from the stored search whose code matches the filter's code. Otherwise they come
     * sorted from the local SQLite query. Placeholder rows for loading or paging are appended
     * last.
     */
    internal fun searchEmployees(search: SearchEmployeeModel, employeeState: EmployeeState,
                                 organization: OrganizationState?, presence: PresenceState?,
                                 filter: EmployeeFilter, result: ArrayList<EmployeeUIModel>,
                                 segmentMap: HashMap<String, Any?>? = null, restriction: EmployeeRestriction? = null) {

        val isLoadFilter = filter.hasFilter()
        val employeeIds: ArrayList<String>
        var isAddLoading = false
        var isAddLoadMore = false

        if (isLoadFilter) {
            // A code mismatch means the stored search belongs to another filter, so its ids are
            // ignored and loading rows are shown instead.
            if (search.code == filter.code) {
                employeeIds = search.ids ?: arrayListOf()
                // Loading rows show only while the search is still loading and has no ids yet. A
                // non-null next page index with at least one id adds a load-more row instead.
                isAddLoading = search.isLoading && employeeIds.isEmpty()
                isAddLoadMore = employeeIds.isNotEmpty() && search.nextPageIndex != null
            } else {
                isAddLoading = true
                employeeIds = arrayListOf()
            }
        } else {
            employeeIds = filterEmployees(filter)
            // An empty local match is treated as still loading, so a search with no hits shows
            // placeholder rows rather than an empty list.
            isAddLoading = employeeIds.isEmpty()
        }

        // An empty employeeMap forces placeholders even when ids exist, since addEmployees can
        // build no model without employee records.
        val isAddEmpty = employeeState.employeeMap.isEmpty() || isAddLoading
        addEmployees(employeeIds, organization, presence, employeeState.employeeMap, result, segmentMap,
                restriction, sort = !isLoadFilter)

        // Load-more wins over loading, so at most one kind of placeholder is added: a single blank
        // model for paging, or the three from getLoadingEmployees.
        when {
            isAddLoadMore -> result.add(EmployeeUIModel(Employee()))
            isAddEmpty -> result.addAll(getLoadingEmployees())
        }
    }

    fun addMissing(id: String) {
        // Empty ids and ids starting with "Bot_" are never queued.
        if (id.isEmpty() || id.startsWith("Bot_")) return
        updateMissEmployeeId(id)
        // Re-arming the timer on each call pushes the one-shot task back by 300 ms, so ids from
        // rapid calls gather before the task runs.
        toggleTimer(true)
    }

    /**
     * Returns a fixed display string; no input or state affects it.
     */
    fun getSystemName(): String? {
        return "Ally HR";
    }

    /**
     * With a null context the SQLite create and delete steps are skipped, but auth info is still
     * cleared and the reset action still starts.
     */
    fun clearStore(context: Context?) {
        AuthStore.instance.clearInfo()
        if (context != null) SQLiteHelper.create(context)
        if (context != null) SQLiteHelper.delete(context)
        ResetEmployeeAction().start()
    }

    fun removeMissing(l: List<String>) {
        // An empty list returns early and leaves the queue as it is.
        if (l.isEmpty()) return
        removeMissEmployeeId(l)
    }

    /**
     * Looks in missEmployees first and queries SQLiteHelper.loadSmallEmployee only on a miss; a
     * found record is then passed to missEmployees.put. A null id, or an id unknown to both,
     * returns null, and unlike getEmployee this method queues nothing.
     */
    fun loadEmployee(employeeId: String?): Employee? {
        employeeId ?: return null
        var employee = missEmployees[employeeId]

        if (employee == null) {
            employee = SQLiteHelper.loadSmallEmployee(employeeId)
        }

        employee?.let { missEmployees.put(employeeId, it) }

        return employee
    }

    /**
     * Builds a slim Employee from a People model; a null People gives null.
     */
    fun getEmployee(people: People?): Employee? {
        people ?: return null

        val employee = Employee()
        employee.id = people.employeeId
        employee.isActive = people.isActive
        employee.fullName = people.fullName
        employee.lastName = people.lastName
        employee.startDate = people.startDate
        employee.firstName = people.firstName

        employee.managerId = people.managerId
        employee.locationId = people.locationId
        employee.divisionId = people.divisionId
        employee.departmentId = people.departmentId
        employee.mediumPictureId = people.mediumPictureId
        employee.originalPictureId = people.originalPictureId
        employee.currentTimeOffLeaveRequest = people.currentTimeOffLeaveRequest

        // A missing leave status is passed as 0, which getLeaveStatus maps to null. Role and
        // account status are matched by their enum names as strings.
        employee.leaveStatus = getLeaveStatus(people.leaveStatus?.value ?: 0)
        employee.securityRole = getSecurityRole(people.securityRole?.name)
        employee.accountStatus = getAccountStatus(people.accountStatus?.name)

        if (people is NewPeople) {
            // Only NewPeople carries positionId; for plain People the Employee keeps its default.
            employee.positionId = people.positionId
        }

        return employee
    }

    fun isActiveUser(employee: Employee): Boolean {
        // Outside the workmates tenant only isActive counts. Inside it, an Inactive account status
        // also rules the user out, while a null status still counts as active.
        return if (!SettingStore.isWorkmatesTenant)
            employee.isActive
        else employee.isActive && employee.accountStatus != AccountStatusType.Inactive
    }

    /**
     * Maps the numeric leave codes 1 to 7 onto LeaveStatusType; 0, negative and larger values give
     * null, e.g. 3 gives Sick and 8 gives null.
     */
    fun getLeaveStatus(value: Int): LeaveStatusType? {
        return when (value) {
            1 -> LeaveStatusType.Available
            2 -> LeaveStatusType.OutOfOffice
            3 -> LeaveStatusType.Sick
            4 -> LeaveStatusType.BusinessTrip
            5 -> LeaveStatusType.Remote
            6 -> LeaveStatusType.Vacation
            7 -> LeaveStatusType.Parental
            else -> null
        }
    }

    fun getEmployeeImageUrl(employee: Employee?): String? {
        // A null employee or a null id gives null before any URL is built.
        employee?.id ?: return null

        // Uses the medium picture id when it is non-empty, else the original id even if that is
        // null or empty; the chosen id goes to WebApiUrl as it is.
        val imageId =
                if (!StringHelper.isEmpty(employee.mediumPictureId)) employee.mediumPictureId
                else employee.originalPictureId

        return WebApiUrl.getPeopleImageUrl(employee.id, imageId)
    }

    /**
     * Matches exact, case-sensitive role names; null or any other text, e.g. "manager", gives
     * null.
     */
    fun getSecurityRole(value: String?): SecurityRoleType? {
        value ?: return null

        return when (value) {
            "Manager" -> SecurityRoleType.Manager
            "None" -> SecurityRoleType.None
            "Employee" -> SecurityRoleType.Employee
            "HrUser" -> SecurityRoleType.HrUser
            "HrAdmin" -> SecurityRoleType.HrAdmin
            "ItUser" -> SecurityRoleType.ItUser
            else -> null
        }
    }

    /**
     * Copies the fields an Employee holds from an EmployeeDetail into a new Employee; contact,
     * profile and permission fields are left behind.
     */
    fun createEmployee(employee: EmployeeDetail): Employee {
        return Employee().apply {
            id = employee.id
            isActive = employee.isActive
            fullName = employee.fullName
            lastName = employee.lastName
            firstName = employee.firstName
            startDate = employee.startDate

            managerId = employee.managerId
            leaveStatus = employee.leaveStatus
            securityRole = employee.securityRole
            accountStatus = employee.accountStatus
            positionId = employee.positionId

            locationId = employee.locationId
            divisionId = employee.divisionId
            departmentId = employee.departmentId
            mediumPictureId = employee.mediumPictureId
            originalPictureId = employee.originalPictureId
            currentTimeOffLeaveRequest = employee.currentTimeOffLeaveRequest
        }
    }

    /**
     * Builds a full EmployeeDetail from People with the same enum mapping as getEmployee(People).
     * Admin actions, permissions and spotlight get fresh nested objects only when People has them;
     * otherwise the EmployeeDetail keeps its own defaults.
     */
    fun getEmployeeDetail(people: People?): EmployeeDetail? {
        people ?: return null
        return EmployeeDetail().apply {
            id = people.employeeId
            isActive = people.isActive
            fullName = people.fullName
            lastName = people.lastName
            firstName = people.firstName

            locationId = people.locationId
            divisionId = people.divisionId
            departmentId = people.departmentId

            smallPictureId = people.smallPictureId
            mediumPictureId = people.mediumPictureId
            originalPictureId = people.originalPictureId

            leaveStatus = getLeaveStatus(people.leaveStatus?.value ?: 0)
            securityRole = getSecurityRole(people.securityRole?.name)
            accountStatus = getAccountStatus(people.accountStatus?.name)

            email = people.email
            aboutMe = people.aboutMe
            avatarId = people.avatarId
            tenantId = people.tenantId

            managerId = people.managerId
            startDate = people.startDate
            birthDate = people.birthDate
            updatedOn = people.updatedOn
            workPhone = people.workPhone
            cellPhone = people.cellPhone
            skypeName = people.skypeName
            yammerUrl = people.yammerUrl
            linkedInUrl = people.linkedInUrl
            googlePlusId = people.googlePlusId
            personalEmail = people.personalEmail
            twitterHandle = people.twitterHandle
            hangoutsUsername = people.hangoutsUsername
            funThingsAboutMe = people.funThingsAboutMe
            responsibilitiesAtWork = people.responsibilitiesAtWork
            currentTimeOffLeaveRequest = people.currentTimeOffLeaveRequest

            if(people.availableAdminActions != null){
                availableAdminActions = EmployeeAction().apply {
                    canResetPassword = people.availableAdminActions.canResetPassword
                    canChangeAccountStatus = people.availableAdminActions.canChangeAccountStatus
                    canChangeSecurityProfile = people.availableAdminActions.canChangeSecurityProfile
                    canResendActivationEmail = people.availableAdminActions.canResendActivationEmail
                }
            }

            if(people.permissions != null){
                permissions = EmployeePermission().apply {
                    readableFields = people.permissions.readableFields
                    editableFields = people.permissions.editableFields
                }
            }

            if(people.spotlight != null){
                spotlight = EmployeeSpotlight().apply {
                    animal= people.spotlight.animal
                    doingNow= people.spotlight.doingNow
                    wishToDo= people.spotlight.wishToDo
                    favorites= people.spotlight.favorites
                    anotherJob= people.spotlight.anotherJob
                    doingBefore= people.spotlight.doingBefore
                    hiddenTalent= people.spotlight.hiddenTalent
                }
            }

            canChangeManager = people.canChangeManager
            canChangePassword = people.canChangePassword
            neverBeenActivated = people.neverBeenActivated

            if (people is NewPeople) {
                positionId = people.positionId
            }
        }

    }

    /**
     * Matches exact names, and the inactive one is spelled "InActive" with a capital A, so
     * "Inactive" maps to null like any other unknown or null value.
     */
    fun getAccountStatus(value: String?): AccountStatusType? {
        value ?: return null

        return when (value) {
            "InActive" -> AccountStatusType.Inactive
            "Active" -> AccountStatusType.Active
            "PendingActivation" -> AccountStatusType.PendingActivation
            else -> null
        }
    }

    /**
     * ExtraEmployeeDetail already holds role, status and leave as enums, so they are copied
     * directly, with none of the string or code mapping used for People.
     */
    fun getEmployee(detail: ExtraEmployeeDetail?): Employee? {
        detail ?: return null

        val employee = Employee()
        employee.id = detail.id
        employee.isActive = detail.isActive
        employee.fullName = detail.fullName
        employee.lastName = detail.lastName
        employee.startDate = detail.startDate
        employee.firstName = detail.firstName

        employee.managerId = detail.managerId
        employee.locationId = detail.locationId
        employee.divisionId = detail.divisionId
        employee.departmentId = detail.departmentId
        employee.mediumPictureId = detail.mediumPictureId
        employee.originalPictureId = detail.originalPictureId
        employee.currentTimeOffLeaveRequest = detail.currentTimeOffLeaveRequest

        employee.leaveStatus = detail.leaveStatus
        employee.securityRole = detail.securityRole
        employee.accountStatus = detail.accountStatus
        employee.positionId = detail.positionId

        return employee
    }

    /**
     * Joins location and position with a bullet when both are non-empty, location first, e.g.
     * "Paris • Designer". Otherwise it returns the non-empty one; with both empty it returns
     * positionName as it is, which may be null or empty.
     */
    fun getPositionAndLocation(model: EmployeeUIModel): String? {
        val isEmptyLocation = StringHelper.isEmpty(model.locationName)
        val isEmptyPosition = StringHelper.isEmpty(model.positionName)

        return when {
            !isEmptyLocation && !isEmptyPosition ->
                String.format("%s • %s", model.locationName, model.positionName)

            !isEmptyLocation -> model.locationName
            else -> model.positionName
        }
    }

    fun getEmployeeIds(employees: List<Employee>): List<String> {
        val employeeIds = ArrayList<String>()
        // Employees with a null id are skipped, so the result can be shorter than the input; order
        // is kept.
        for (employee in employees) {
            employee.id?.let { employeeIds.add(it) }
        }
        return employeeIds
    }

    fun openEmployeeDetail(context: Context, employee: Employee?) {
        employee ?: return
        // An inactive employee opens nothing, and the call returns quietly.
        if (employee.isActive) {
            PeopleDetailActivity.startActivity(context, employee.id)
        }
    }

    fun getFullName(context: Context?, employee: Employee?): String {
        // An inactive employee gets the localized inactive label appended in parentheses, as
        // "<name> (<label>)". With no context the bare name is returned, and a null employee gives
        // an empty string.
        if (context != null && employee != null && !employee.isActive)
            return String.format("%s (%s)", employee.fullName
                    ?: "", context.getString(R.string.inactive))

        return employee?.fullName ?: ""
    }

    fun getFirstName(context: Context?, employee: Employee?): String {
        // Same rule as getFullName, applied to firstName.
        if (context != null && employee != null && !employee.isActive)
            return String.format("%s (%s)", employee.firstName
                    ?: "", context.getString(R.string.inactive))

        return employee?.firstName ?: ""
    }

    fun filterEmployee(employee: Employee?, search: String?): Boolean {
        // Splits the lowercased search on single spaces. A null search or a null employee means no
        // filtering and returns true; otherwise searchByWords decides on the full name alone.
        val lowerWords = StringHelper.toLowerCase(search)?.split(" ")?.toTypedArray()

        return if (employee == null || lowerWords == null) true
        else BusinessShareHelper.searchByWords(lowerWords, *arrayOf(employee.fullName))
    }

    /**
     * Active employees get the primary text color and inactive ones the secondary color.
     */
    fun getEmployeeTextColor(context: Context, isActive: Boolean): Int {
        val color = if (isActive) R.color.text_primary_color else R.color.text_second_color
        return ShareHelper.getColor(context, color)
    }

    /**
     * Resolves in three steps: the given map, then loadEmployee, and finally a placeholder. The
     * placeholder keeps the requested id, uses the localized unknown-user text as first and full
     * name with an empty last name, and queues the id through addMissing. So a non-null id never
     * returns null.
     */
    fun getEmployee(employeeId: String?, map: Map<String, Employee>): Employee? {
        employeeId ?: return null
        var employee = map[employeeId]

        if (employee == null) {
            employee = loadEmployee(employeeId)
        }

        if (employee == null) {
            val resources = UIHelper.getResources()
            // Without resources the placeholder name falls back to an empty string.
            val unknownString = resources?.getString(R.string.Unknown_User) ?: ""
            addMissing(employeeId)

            employee = Employee()
            employee.id = employeeId
            employee.lastName = ""
            employee.firstName = unknownString
            employee.fullName = unknownString
        }

        return employee
    }

    /**
     * Copies every field of an ExtraEmployeeDetail into a new EmployeeDetail, including the social
     * URLs, account phone, role name and verification flags that the People overload does not set.
     * Spotlight, permissions and admin actions are assigned directly rather than rebuilt field by
     * field.
     */
    fun getEmployeeDetail(item: ExtraEmployeeDetail?): EmployeeDetail? {
        item ?: return null

        return EmployeeDetail().apply {
            id = item.id
            isActive = item.isActive
            fullName = item.fullName
            lastName = item.lastName
            firstName = item.firstName

            locationId = item.locationId
            divisionId = item.divisionId
            departmentId = item.departmentId
            smallPictureId = item.smallPictureId
            mediumPictureId = item.mediumPictureId
            originalPictureId = item.originalPictureId

            email = item.email
            aboutMe = item.aboutMe
            avatarId = item.avatarId
            tenantId = item.tenantId
            managerId = item.managerId
            startDate = item.startDate
            birthDate = item.birthDate
            updatedOn = item.updatedOn
            workPhone = item.workPhone
            cellPhone = item.cellPhone
            skypeName = item.skypeName
            yammerUrl = item.yammerUrl
            facebookUrl = item.facebookUrl
            linkedInUrl = item.linkedInUrl

            leaveStatus = item.leaveStatus
            instagramUrl = item.instagramUrl
            accountPhone = item.accountPhone
            googlePlusId = item.googlePlusId
            securityRole = item.securityRole

            personalEmail = item.personalEmail
            twitterHandle = item.twitterHandle
            accountStatus = item.accountStatus
            securityRoleName = item.securityRoleName
            hangoutsUsername = item.hangoutsUsername
            funThingsAboutMe = item.funThingsAboutMe
            hasPhoneLoginOnly = item.hasPhoneLoginOnly
            responsibilitiesAtWork = item.responsibilitiesAtWork
            currentTimeOffLeaveRequest = item.currentTimeOffLeaveRequest
            isPendingEmailVerification = item.isPendingEmailVerification
            isPendingPhoneVerification = item.isPendingPhoneVerification

            spotlight = item.spotlight
            positionId = item.positionId
            permissions = item.permissions
            canChangeManager = item.canChangeManager
            canChangePassword = item.canChangePassword
            neverBeenActivated = item.neverBeenActivated
            availableAdminActions = item.availableAdminActions
        }
    }

    /**
     * Same ordering as the sort in addEmployees: collator order on full name, with id as the
     * tie-breaker, for use as a Comparator body.
     */
    fun sortByFullNameASC(col: Collator, lhs: Employee, rhs: Employee): Int {
        val order = LocalizeUtil.compare(col, lhs.fullName, rhs.fullName)
        return if (order == 0) StringHelper.compare(lhs.id, rhs.id) else order
    }

    /**
     * Like getEmployeeTextColor, but active employees get the header black color.
     */
    fun getEmployeeBlackTextColor(context: Context, isActive: Boolean): Int {
        val color = if (isActive) R.color.black_text_header_color else R.color.text_second_color
        return ShareHelper.getColor(context, color)
    }

    /**
     * Prefers the role name text carried by the detail and falls back to a localized label for the
     * role enum only when that text is empty. The Employee role goes through employeeText so
     * tenant terminology applies, while None or any unlisted role shows its enum name, e.g.
     * "None". A null employee or role gives an empty string.
     */
    fun getSecurityRoleText(context: Context, employee: EmployeeDetail?): String {
        if (employee == null) return ""
        if (!StringHelper.isEmpty(employee.securityRoleName)) return employee.securityRoleName ?: ""
        val securityRole = employee.securityRole ?: return ""

        return when (securityRole) {
            SecurityRoleType.Manager -> context.getString(R.string.Manager_Role)
            SecurityRoleType.Employee -> employeeText(context)
            SecurityRoleType.HrUser -> context.getString(R.string.HR_User)
            SecurityRoleType.ItUser -> context.getString(R.string.IT_User)
            SecurityRoleType.HrAdmin -> context.getString(R.string.Admin_Role)
            else -> securityRole.name
        }
    }

    /**
     * An inactive employee always gets the secondary color, overriding textColor. Otherwise
     * textColor is used, falling back to the primary color when it is null.
     */
    fun getEmployeeTextColor(context: Context, employee: Employee?, textColor: Int?): Int {
        return if (employee != null && !employee.isActive)
            ShareHelper.getColor(context, R.color.text_second_color)
        else textColor ?: ShareHelper.getColor(context, R.color.text_primary_color)
    }

    /**
     * The ids are handed over through FilterEmployeeFragment.setIds before the activity starts,
     * while params carry only the type, the showByIds flag and the title.
     */
    fun openEmployeeByIds(context: Context, ids: ArrayList<String>, title: String) {
        val params = DataParams(DataParamType.EMPLOYEE)
        params.showByIds = true
        params.title = title
        FilterEmployeeFragment.setIds(null, ids, null)
        GeneralActivity.startActivity(context, params)
    }

    /**
     * Reads three current settings into a fresh object; it is a snapshot and does not follow later
     * changes.
     */
    fun getPostAdministratorSettings(): PostAdministratorSetting {
        return PostAdministratorSetting().apply {
            canCreateNewHirePost = SettingHelper.canCreateNewHirePost()
            canCreatePromotionPost = SettingHelper.canCreatePromotionPost()
            isCompanyAnnouncementEnabled = SettingHelper.isCompanyAnnouncementEnabled()
        }
    }

    /**
     * Keys channels with GetGWChannelMapFunction; a null list or a null map from CollectionHelper
     * yields an empty HashMap.
     */
    fun getGWChannelMap(channels: List<GhostWriterChannel>?): HashMap<String, GhostWriterChannel> {
        return CollectionHelper.toMap(channels, gwChannelMapFunction()) ?: HashMap()
    }

    /**
     * True when an author is given and differs from the signed-in employee. A null author gives
     * false, and a null signed-in id makes any given author true.
     */
    fun hasGhostWriter(authorId: String?): Boolean {
        return authorId != null && authorId != AuthStore.instance.employeeId
    }

    /**
     * Intersects two restriction lists by entityName only and returns new models holding just the
     * name; a null list gives an empty result. Each matching pair adds one entry, so duplicate
     * names multiply, e.g. two entries named X in list1 and one in list2 give two results.
     */
    fun andRestriction(list1: List<RestrictModel>?, list2: List<RestrictModel>?): List<RestrictModel> {
        list1 ?: return ArrayList()
        list2 ?: return ArrayList()
        val andList = ArrayList<RestrictModel>()

        for (restrictM1 in list1) {
            for (restrictM2 in list2) {
                if (restrictM1.entityName == restrictM2.entityName)
                    andList.add(RestrictModel().apply { entityName = restrictM1.entityName })
            }
        }

        return andList
    }

    /**
     * Like andRestriction, but also intersects entityIds: ids of list1 that are found in list2 are
     * kept in list1 order, e.g. [a, b, c] and [b, c, d] give [b, c]. If either side has null ids,
     * the matching name is kept with an empty id list, not null.
     */
    fun andEntityRestriction(list1: List<RestrictModel>?, list2: List<RestrictModel>?): List<RestrictModel> {
        list1 ?: return ArrayList()
        list2 ?: return ArrayList()
        val andList = ArrayList<RestrictModel>()


        for (restrictM1 in list1) {
            for (restrictM2 in list2) {
                if (restrictM1.entityName == restrictM2.entityName) {

                    val restrictModel = RestrictModel().apply {
                        entityName = restrictM1.entityName
                        entityIds = ArrayList()
                        if (restrictM1.entityIds == null || restrictM2.entityIds == null) {
                            // pass, keep empty entityIds
                        } else {
                            // A map of list2's ids turns each membership test into a key lookup
                            // instead of a scan of the list.
                            val m2Map = CollectionHelper.toMap(restrictM2.entityIds!!)
                            restrictM1.entityIds!!.forEach {
                                if (m2Map?.containsKey(it) == true) {
                                    entityIds!!.add(it)
                                }
                            }
                        }
                    }
                    andList.add(restrictModel)
                }

            }
        }

        return andList
    }

    /**
     * Three blank models serve as placeholder rows while data loads.
     */
    fun getLoadingEmployees(): Collection<EmployeeUIModel> {
        return arrayListOf(
                EmployeeUIModel(Employee()),
                EmployeeUIModel(Employee()),
                EmployeeUIModel(Employee())
        )
    }

    /**
     * Each terminology helper pairs a string resource with a function object and passes
     * useLowerCase through to ShareHelper.terminologyEmployee. This first one needs no context for
     * its function object; the rest do.
     */
    fun employeeText(context: Context, useLowerCase: Boolean? = null): String {
        return ShareHelper.terminologyEmployee(context, R.string.Employee_Role, useLowerCase, employeeTextFunction())
    }

    fun addEmployeeText(context: Context, useLowerCase: Boolean? = null): String {
        return ShareHelper.terminologyEmployee(context, R.string.Add_Employee, useLowerCase, addEmployeeTextFunction(context))
    }

    fun employeeNameText(context: Context, useLowerCase: Boolean? = null): String {
        return ShareHelper.terminologyEmployee(context, R.string.Employee_Name, useLowerCase, employeeNameTextFunction(context))
    }

    fun selectEmployeeText(context: Context, useLowerCase: Boolean? = null): String {
        return ShareHelper.terminologyEmployee(context, R.string.Select_Employee, useLowerCase, selectEmployeeTextFunction(context))
    }

    fun employeeAdvocacyText(context: Context, useLowerCase: Boolean? = null): String {
        return ShareHelper.terminologyEmployee(context, R.string.employee_advocacy, useLowerCase, employeeAdvocacyTextFunction(context))
    }

    fun revertToEmployeeText(context: Context, useLowerCase: Boolean? = null): String {
        return ShareHelper.terminologyEmployee(context, R.string.Revert_to_Employee, useLowerCase, revertToEmployeeTextFunction(context))
    }

    fun employeeSpotlightText(context: Context, useLowerCase: Boolean? = null): String {
        return ShareHelper.terminologyEmployee(context, R.string.Employee_Spotlight, useLowerCase, employeeSpotlightTextFunction(context))
    }

    fun terminateEmployeeText(context: Context, useLowerCase: Boolean? = null): String {
        return ShareHelper.terminologyEmployee(context, R.string.Terminate_Employee, useLowerCase, terminateEmployeeTextFunction(context))
    }

    fun mandatoryTaskDescText(context: Context, useLowerCase: Boolean? = null): String {
        // This helper, terminateSuccessFullyText and otherEmployeesCompletingTasksText use the
        // plural helper terminologyEmployees; the others use the singular one.
        return ShareHelper.terminologyEmployees(context, R.string.no_mandatory_task_desc, useLowerCase, mandatoryTaskDescTextFunction(context))
    }

    fun terminateSuccessFullyText(context: Context, useLowerCase: Boolean? = null): String {
        return ShareHelper.terminologyEmployees(context, R.string.Terminated_successfully, useLowerCase, terminateSuccessFullyTextFunction(context))
    }

    fun selectEmployeeAnnounceText(context: Context, useLowerCase: Boolean? = null): String {
        return ShareHelper.terminologyEmployee(context, R.string.Selected_employee_cannot_be_announced_as_new_hire, useLowerCase,
                selectEmployeeAnnounceTextFunction(context))
    }

    fun otherEmployeesCompletingTasksText(context: Context, useLowerCase: Boolean? = null): String {
        return ShareHelper.terminologyEmployees(context, R.string.There_are_other_employees_completing_tasks_related_to_you,
                useLowerCase, otherEmployeesCompletingTasksTextFunction(context))
    }

    /**
     * Only INBOX gives "Inbox"; every other value, null included, gives "Directory".
     */
    fun getSegmentationString(segmentType: SegmentationType?): String {
        return if (segmentType == SegmentationType.INBOX) "Inbox" else "Directory"
    }

    /**
     * Wraps an employee with presence and organization data. An entry in onlineMap marks the model
     * online, and its time raises lastChanged only if it is later than the current value. Titles
     * are looked up by the employee's position, location, division and department ids, and a
     * missing id or entry leaves that name null. A null state skips its part entirely.
     */
    fun getEmployeeUIModel(employee: Employee, organization: OrganizationState?,
                           presence: PresenceState?): EmployeeUIModel {
        val result = EmployeeUIModel(employee)

        // Presence
        if (presence != null) {
            val date: Date? = presence.onlineMap[employee.id]
            if (date != null && date.time > result.lastChanged) result.lastChanged = date.time
            result.isOnline = date != null
        }

        // Organization
        if (organization != null) {
            result.positionName = organization.positions[employee.positionId]?.title
            result.locationName = organization.locations[employee.locationId]?.title
            result.divisionName = organization.divisions[employee.divisionId]?.title
            result.departmentName = organization.departments[employee.departmentId]?.title
        }

        return result
    }

    /**
     * Runs the same local name query as the private filterEmployees. When skills are enabled and
     * there are search words, it also adds employees whose skills match. Name matches come first,
     * then skill matches not already found, e.g. names give [e1, e2] and skills give [e2, e3], so
     * the result is [e1, e2, e3].
     */
    fun filterEmployees(isSkillEnable: Boolean, state: EmployeeState, filter: EmployeeFilter): ArrayList<String> {
        val searchWords = if (StringHelper.isEmpty(filter.search)) null else
            StringHelper.toLowerCase(filter.search)?.replace("%", "\\%")?.replace("_", "\\_")?.split(" ")

        val resultIds: ArrayList<String>? = SQLiteHelper.filterEmployees(searchWords, filter)
        val employeeIds: ArrayList<String> = resultIds ?: arrayListOf()

        val skillModel = state.skillModel
        if (searchWords != null && searchWords.isNotEmpty() && isSkillEnable && skillModel != null) {
            val skillSearchIds = ArrayList<String>()

            for (skill in skillModel.skills) {
                if (ShareHelper.searchByWords(searchWords, skill.name)) {
                    // A matching skill with a null id is skipped by the continue on the elvis.
                    skillSearchIds.add(skill.id ?: continue)
                }
            }

            val skillEmployeeIds = SQLiteHelper.filterSkills(skillSearchIds)
            if (skillEmployeeIds != null) {
                for (employeeId in skillEmployeeIds) {
                    // Duplicates are checked against the name matches only, and contains scans the
                    // list, so the cost grows with the size of both lists; null employee ids are
                    // skipped.
                    if (resultIds != null && resultIds.contains(employeeId)) continue
                    employeeIds.add(employeeId ?: continue)
                }
            }
        }

        return employeeIds
    }

    /**
     * Emits a model for one fixed id whenever the employee or organization state changes. A
     * freshly built PresenceState is passed, so no live presence is used. An unknown id yields a
     * blank model rather than no emission, and the method returns null when either store is
     * unavailable.
     */
    fun obsEmployee(employeeId: String): Observable<EmployeeUIModel>? {
        val employeeStore = StoreFactory.getStore(EmployeeStore::class.java) ?: return null
        val organizationStore = StoreFactory.getStore(OrganizationStore::class.java) ?: return null

        return Observable.combineLatest(employeeStore.obsState(), organizationStore.obsState(), BiFunction { store, organization ->
            var  result = EmployeeUIModel(Employee())
            val employee = store.employeeMap[employeeId]

            employee?.let {
                result = getEmployeeUIModel(it, organization, PresenceState())
                // An id missing from newHireMap counts as announceable.
                result.canAnnounce = store.newHireMap[employeeId] ?: true
            }

            result
        })
    }

    /**
     * Like the fixed-id version, but the id is itself a stream, so a new id re-emits with the
     * current states; canAnnounce is not set here.
     */
    fun obsEmployee(obsEmployeeId: Observable<String>): Observable<EmployeeUIModel>? {
        val employeeStore = StoreFactory.getStore(EmployeeStore::class.java) ?: return null
        val organizationStore = StoreFactory.getStore(OrganizationStore::class.java) ?: return null

        return Observable.combineLatest(employeeStore.obsState(), organizationStore.obsState(), obsEmployeeId,
                Function3 { state, organization, employeeId ->
                    val result = EmployeeUIModel(Employee())
                    val employee = state.employeeMap[employeeId]

                    if (employee != null) {
                        getEmployeeUIModel(employee, organization, PresenceState())
                    } else {
                        result
                    }
                })
    }

    /**
     * Combines employee, organization and presence states with the filter into a
     * DetectStateChanged4 and maps it with ObsEmployeesFunction; any missing store makes the whole
     * call return null.
     */
    fun obsEmployees(obsFilter: Observable<EmployeeFilter>): Observable<Collection<EmployeeUIModel>>? {
        val organizationStore: OrganizationStore = StoreFactory.getStore(OrganizationStore::class.java) ?: return null
        val presenceStore: PresenceStore = StoreFactory.getStore(PresenceStore::class.java) ?: return null
        val employeeStore: EmployeeStore = StoreFactory.getStore(EmployeeStore::class.java) ?: return null

        return Observable.combineLatest(employeeStore.obsState(), organizationStore.obsState(),
                presenceStore.obsState(), obsFilter, Function4 { state1, state2, state3, state4 ->
            DetectStateChanged4(state1, state2, state3, state4)
        }).map(employeesMapper())
    }

    /**
     * Builds mention candidates: the signed-in employee is always excluded, and channel members
     * restrict the list only when filter.filterChannel is set. Organization and presence are
     * passed as null, so titles and online flags are not filled.
     */
    fun obsMentionEmployees(obsFilter: Observable<EmployeeFilter>): Observable<List<EmployeeUIModel>>? {
        val employeeStore: EmployeeStore = StoreFactory.getStore(EmployeeStore::class.java) ?: return null

        return Observable.combineLatest<EmployeeState, EmployeeFilter, List<EmployeeUIModel>>(
                employeeStore.obsState(), obsFilter, BiFunction {
            state: EmployeeState, filter: EmployeeFilter ->

            val restrict = EmployeeRestriction()
            val result = ArrayList<EmployeeUIModel>()
            val myId = AuthStore.instance.employeeId
                    ?: ""
            // The stored search for the filter's code supplies both the member map and, when the
            // filter reports hasFilter, the ids.
            val search = state.getEmployeeSearch(filter.code)


            restrict.memberMap = if (filter.filterChannel) search.memberMap else null
            restrict.excludeIdMap = HashMap()
            restrict.excludeIdMap?.put(myId, null)

            searchEmployees(search, state, null, null, filter, result, restriction = restrict)
            result
        })
    }

    /**
     * Adds the channel model stream as a fifth source and maps with ObsChannelEmployeesFunction,
     * which also gets excludeEmployeeIds. The channel observable is created before the store
     * checks, so it is built even when the call then returns null.
     */
    fun obsChannelEmployees(channelId: String?, obsFilter: Observable<EmployeeFilter>,
                            excludeEmployeeIds: ArrayList<String>? = null): Observable<Pair<Boolean, Collection<EmployeeUIModel>>>? {
        val channelObserve = ChannelHelper.obsChannelUIModel(channelId)
        val presenceStore: PresenceStore = StoreFactory.getStore(PresenceStore::class.java) ?: return null
        val organizationStore: OrganizationStore = StoreFactory.getStore(OrganizationStore::class.java) ?: return null
        val employeeStore: EmployeeStore = StoreFactory.getStore(EmployeeStore::class.java) ?: return null

        return Observable.combineLatest(employeeStore.obsState(), organizationStore.obsState(),
                presenceStore.obsState(), obsFilter, channelObserve, Function5 { state1, state2, state3, state4, state5 ->
            DetectChangedModel5(state1, state2, state3, state4, state5)
        }).map(channelEmployeesMapper(excludeEmployeeIds))
    }

    /**
     * Same four sources as obsEmployees, but the mapper also receives the segment type and the
     * caller's fixed restriction.
     */
    fun obsSelectEmployees(restrict: EmployeeRestriction, segmentType: SegmentationType?,
                           obsFilter: Observable<EmployeeFilter>): Observable<Collection<EmployeeUIModel>>? {
        val organizationStore: OrganizationStore = StoreFactory.getStore(OrganizationStore::class.java) ?: return null
        val presenceStore: PresenceStore = StoreFactory.getStore(PresenceStore::class.java) ?: return null
        val employeeStore: EmployeeStore = StoreFactory.getStore(EmployeeStore::class.java) ?: return null

        return Observable.combineLatest(employeeStore.obsState(), organizationStore.obsState(),
                presenceStore.obsState(), obsFilter, Function4 { state1, state2, state3, state4 ->
            DetectStateChanged4(state1, state2, state3, state4)
        }).map(selectEmployeesMapper(segmentType, restrict))
    }

    /**
     * Shows exactly the given ids, minus unknown or inactive ones, sorted by name through
     * addEmployees' default; no search and no placeholders apply.
     */
    fun obsIncludeEmployees(obsEmployeeIds: Observable<List<String>>): Observable<List<EmployeeUIModel>>? {
        val organizationStore: OrganizationStore = StoreFactory.getStore(OrganizationStore::class.java) ?: return null
        val presenceStore: PresenceStore = StoreFactory.getStore(PresenceStore::class.java) ?: return null
        val employeeStore: EmployeeStore = StoreFactory.getStore(EmployeeStore::class.java) ?: return null

        return Observable.combineLatest(employeeStore.obsState(), organizationStore.obsState(),
                presenceStore.obsState(), obsEmployeeIds, Function4 {
            state: EmployeeState, organizationState: OrganizationState, presenceState: PresenceState,
            employeeIds: List<String> ->

            val result = ArrayList<EmployeeUIModel>()
            addEmployees(employeeIds, organizationState, presenceState, state.employeeMap, result)
            result
        })
    }

    /**
     * Maps every employee state emission through ObsEmployeeDetailFunction for the given id.
     */
    fun obsEmployeeDetail(employeeId: String?): Observable<EmployeeDetail>? {
        val employeeStore = StoreFactory.getStore(EmployeeStore::class.java) ?: return null
        return employeeStore.obsState().map(employeeDetailMapper(employeeId))
    }

    /**
     * Searches with only the signed-in employee excluded and a freshly built PresenceState in
     * place of the presence store, which is not subscribed here.
     */
    fun obsSelectedEmployees(obsFilter: Observable<EmployeeFilter>): Observable<Collection<EmployeeUIModel>>? {
        val organizationStore: OrganizationStore = StoreFactory.getStore(OrganizationStore::class.java) ?: return null
        val employeeStore: EmployeeStore = StoreFactory.getStore(EmployeeStore::class.java) ?: return null

        return Observable.combineLatest(employeeStore.obsState(), organizationStore.obsState(),
                obsFilter, Function3 {
            state: EmployeeState, organizationState: OrganizationState, filter: EmployeeFilter ->

            val presenceState = PresenceState()
            val restriction = EmployeeRestriction()
            val result = ArrayList<EmployeeUIModel>()
            val search = state.getEmployeeSearch(filter.code)
            restriction.excludeIdMap = CollectionHelper.toMap(arrayListOf(AuthStore.instance.employeeId ?: ""))

            searchEmployees(search, state, organizationState, presenceState, filter, result, restriction = restriction)
            result
        })
    }

    /**
     * Excludes the given ids and keeps only employees in the selected locations, divisions and
     * departments. Through addEmployees each non-empty map must match, which differs from the
     * any-one match in isEmployeeBelongTo.
     */
    fun obsKudosEmployees(excludeIdMap: ArrayList<String>?, selectedLocationIdMap: HashMap<String, Any?>?,
                          selectedDivisionMap: HashMap<String, Any?>?,
                          selectedDepartmentMap: HashMap<String, Any?>?,
                          obsFilter: Observable<EmployeeFilter>): Observable<Collection<EmployeeUIModel>>? {
        val organizationStore: OrganizationStore = StoreFactory.getStore(OrganizationStore::class.java) ?: return null
        val employeeStore: EmployeeStore = StoreFactory.getStore(EmployeeStore::class.java) ?: return null

        return Observable.combineLatest(employeeStore.obsState(), organizationStore.obsState(),
                obsFilter, Function3 {
            state: EmployeeState, organizationState: OrganizationState, filter: EmployeeFilter ->

            val presenceState = PresenceState()
            val restriction = EmployeeRestriction()
            val result = ArrayList<EmployeeUIModel>()
            val search = state.getEmployeeSearch(filter.code)
            restriction.excludeIdMap = CollectionHelper.toMap(excludeIdMap)
            restriction.locationIdMap = selectedLocationIdMap
            restriction.divisionIdMap = selectedDivisionMap
            restriction.departmentIdMap = selectedDepartmentMap

            searchEmployees(search, state, organizationState, presenceState, filter, result, restriction = restriction)
            result
        })
    }

    /**
     * Empty or null maps everywhere give true. A non-empty exclude map decides alone and the
     * organization maps are ignored; otherwise matching any one of location, division or
     * department is enough. E.g. with location {L1} and division {V2}, an employee in L1 and V9
     * gives true, and one in L3 and V9 gives false.
     */
    fun isEmployeeBelongTo(employee: Employee, excludeIdMap: HashMap<String, Any?>?,
                           selectedLocationMap: HashMap<String, Any?>?,
                           selectedDivisionMap: HashMap<String, Any?>?,
                           selectedDepartmentMap: HashMap<String, Any?>?): Boolean {

        if(excludeIdMap.isNullOrEmpty() && selectedLocationMap.isNullOrEmpty()
                && selectedDivisionMap.isNullOrEmpty() && selectedDepartmentMap.isNullOrEmpty()){ return true }

        return if(!excludeIdMap.isNullOrEmpty()){
            !excludeIdMap.containsKey(employee.id)
        }else{
            !(selectedLocationMap?.containsKey(employee.locationId) != true
                        && selectedDivisionMap?.containsKey(employee.divisionId) != true
                        && selectedDepartmentMap?.containsKey(employee.departmentId) != true)
        }
    }

    /**
     * Limits the search to favorites by turning them into an include map, so only favorite ids
     * that also pass the search and the activity check are shown.
     */
    fun obsFavoriteEmployees(obsFilter: Observable<EmployeeFilter>): Observable<Collection<EmployeeUIModel>>? {
        val organizationStore: OrganizationStore = StoreFactory.getStore(OrganizationStore::class.java) ?: return null
        val presenceStore: PresenceStore = StoreFactory.getStore(PresenceStore::class.java) ?: return null
        val employeeStore: EmployeeStore = StoreFactory.getStore(EmployeeStore::class.java) ?: return null

        return Observable.combineLatest(employeeStore.obsState(), organizationStore.obsState(),
                presenceStore.obsState(), obsFilter, Function4 {
            employeeState: EmployeeState, organizationState: OrganizationState, presenceState: PresenceState,
            filter: EmployeeFilter ->

            val restriction = EmployeeRestriction()
            val employeeIds = ArrayList<String>()
            val result = ArrayList<EmployeeUIModel>()
            val search = employeeState.getEmployeeSearch(filter.code)
            val favoriteIds = employeeState.favorites

            // Copies the favorite ids into a list for CollectionHelper.toMap.
            for (employeeId in favoriteIds) {
                employeeIds.add(employeeId)
            }

            restriction.includeIdMap = CollectionHelper.toMap(employeeIds)
            searchEmployees(search, employeeState, organizationState, presenceState, filter, result, restriction = restriction)
            result
        })
    }

    /**
     * Maps each employee state to a GhostWriterRestriction for the given employee through
     * ObsGWRestrictionFunction.
     */
    fun obsGWRestriction(employeeId: String?): Observable<GhostWriterRestriction>? {
        val employeeStore: EmployeeStore = StoreFactory.getStore(EmployeeStore::class.java) ?: return null
        return employeeStore.obsState().map(gwRestrictionMapper(employeeId))
    }

    /**
     * Lists positions that are active and not built in, keeping only titles that contain the
     * trimmed text, ignoring case; blank text keeps them all. Results are sorted by title with the
     * locale collator, e.g. "dev" matches both "Developer" and "Web Dev".
     */
    fun obsEmployeePosition(obsFilter: Observable<String>): Observable<Collection<Organization>>? {
        val organizationStore: OrganizationStore = StoreFactory.getStore(OrganizationStore::class.java) ?: return null

        return Observable.combineLatest(organizationStore.obsState(), obsFilter,
                BiFunction { state: OrganizationState, filter: String ->
                    val searchText = filter.trim()
                    val result = ArrayList<Organization>()

                    for ((_, position) in state.positions) {
                        if (!position.isActive || position.isBuiltIn) continue
                        if (searchText.isNotEmpty()) {
                            // A null title never matches a non-empty search.
                            if (position.title?.contains(searchText, true) != true)
                                continue
                        }
                        result.add(position)
                    }

                    val col = LocalizeUtil.getCollator()
                    result.sortWith { obj1: Organization, obj2: Organization ->
                        LocalizeUtil.compare(col, obj1.title, obj2.title)
                    }
                    result
                })
    }

    /**
     * Tells whether a new search differs in its words, ignoring order, case and repeats. Equal
     * strings return false at once, and a different number of distinct words returns true. E.g.
     * "Ann Lee" to "lee ann" gives false, while "ann" to "ann lee" gives true.
     */
    fun hasSearchChanged(oldValue: String, newValue: String): Boolean {
        if (oldValue == newValue) return false
        val oldWords = CollectionHelper.toMap(StringHelper.toLowerCase(oldValue)?.split(" ")) ?: HashMap()
        val newWords = CollectionHelper.toMap(StringHelper.toLowerCase(newValue)?.split(" ")) ?: HashMap()

        if (newWords.size != oldWords.size) return true

        val entries = newWords.entries

        // With equal word counts, this loop catches a replaced word, e.g. "ann bob" to "ann joe".
        for ((word, value) in entries) {
            if (value != "" && !oldWords.containsKey(word)) return true
        }

        return false
    }

    /**
     * Each call returns a new task, since a TimerTask can be scheduled only once.
     */
    private fun toggleTimerTask(): TimerTask {
        return EmployeeHelperTimerTask()
    }

    /**
     * The factories below build the function objects handed to CollectionHelper and ShareHelper,
     * each returning a new instance per call.
     */
    private fun gwChannelMapFunction(): IFunction1<Any?, String> {
        return GetGWChannelMapFunction()
    }

    private fun employeeTextFunction(): IFunction1<Any?, String> {
        return EmployeeTextFunction()
    }

    private fun addEmployeeTextFunction(context: Context): IFunction1<Any?, String> {
        return AddEmployeeTextFunction(context)
    }

    private fun employeeNameTextFunction(context: Context): IFunction1<Any?, String> {
        return EmployeeNameTextFunction(context)
    }

    private fun selectEmployeeTextFunction(context: Context): IFunction1<Any?, String> {
        return SelectEmployeeTextFunction(context)
    }

    private fun employeeAdvocacyTextFunction(context: Context): IFunction1<Any?, String> {
        return EmployeeAdvocacyTextFunction(context)
    }

    private fun revertToEmployeeTextFunction(context: Context): IFunction1<Any?, String> {
        return RevertToEmployeeTextFunction(context)
    }

    private fun employeeSpotlightTextFunction(context: Context): IFunction1<Any?, String> {
        return EmployeeSpotlightTextFunction(context)
    }

    private fun terminateEmployeeTextFunction(context: Context): IFunction1<Any?, String> {
        return TerminateEmployeeTextFunction(context)
    }

    private fun mandatoryTaskDescTextFunction(context: Context): IFunction1<Any?, String> {
        return MandatoryTaskDescTextFunction(context)
    }

    private fun terminateSuccessFullyTextFunction(context: Context): IFunction1<Any?, String> {
        return TerminateSuccessFullyTextFunction(context)
    }

    private fun selectEmployeeAnnounceTextFunction(context: Context): IFunction1<Any?, String> {
        return SelectEmployeeAnnounceTextFunction(context)
    }

    private fun otherEmployeesCompletingTasksTextFunction(context: Context): IFunction1<Any?, String> {
        return OtherEmployeesCompletingTasksTextFunction(context)
    }

    /**
     * ObsEmployeesFunction takes no arguments and is returned as the single shared object, while
     * the other mappers build a new instance around their parameters.
     */
    private fun employeesMapper(): (DetectStateChanged4<EmployeeState, OrganizationState, PresenceState, EmployeeFilter>) -> Collection<EmployeeUIModel> {
        return ObsEmployeesFunction
    }

    private fun channelEmployeesMapper(excludeEmployeeIds: ArrayList<String>?): (DetectChangedModel5<EmployeeState, OrganizationState, PresenceState, EmployeeFilter, ChannelUIModel>) -> Pair<Boolean, Collection<EmployeeUIModel>> {
        return ObsChannelEmployeesFunction(excludeEmployeeIds)
    }

    private fun selectEmployeesMapper(segmentType: SegmentationType?, restriction: EmployeeRestriction): (DetectStateChanged4<EmployeeState, OrganizationState, PresenceState, EmployeeFilter>) -> Collection<EmployeeUIModel> {
        return ObsSelectEmployeesFunction(segmentType, restriction)
    }

    private fun employeeDetailMapper(employeeId: String?): (EmployeeState) -> EmployeeDetail {
        return ObsEmployeeDetailFunction(employeeId)
    }

    private fun gwRestrictionMapper(employeeId: String?): (EmployeeState) -> GhostWriterRestriction {
        return ObsGWRestrictionFunction(employeeId)
    }
}
