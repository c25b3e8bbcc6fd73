/*
 * Holds the employee data of a JSON-backed store: employees, favorites, search pages, ghost-writer
 * rules and sync markers. Each mutator sets fields on this instance and then returns a new shallow
 * copy from cloneState, so the copy shares its collection objects with the original. Some guard
 * branches return this unchanged instead of a copy. Fields marked transient are skipped by Java
 * serialization and by JSON serializers that honor the modifier. Pending favorites record favorite
 * changes that are not yet synced, so the store can replay them later.
 */
package drataren.workmates.kotlin.employee.store

import java.util.Date
import drataren.android.framework.data.ImmutableList
import drataren.android.framework.data.ImmutableMap
import drataren.android.framework.database.store.IChanged
import drataren.android.framework.database.store.IJsonState
import drataren.workmates.group.model.GroupPostRestriction
import drataren.workmates.group.model.constants.MemberType
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.employee.model.ActionLink
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.model.EmployeeDetail
import drataren.workmates.kotlin.employee.model.EmployeeSegmentation
import drataren.workmates.kotlin.employee.model.GhostWriterRestriction
import drataren.workmates.kotlin.employee.model.SearchEmployeeModel
import drataren.workmates.kotlin.employee.model.SkillModel
import drataren.workmates.kotlin.favorite.model.PendingFavoriteModel
import drataren.workmates.kotlin.share.model.EntityItem
import drataren.workmates.kotlin.share.model.PagingModel
import drataren.workmates.kotlin.share.model.SyncType
import drataren.workmates.shared.utilities.StringHelper

class EmployeeState : IJsonState, IChanged {
    /**
     * Every addEmployees(list, refId, lastDate) call resets this to null.
     */
    var lastUpdated: Date? = null
    var referenceId: String? = null
    var skillModel: SkillModel? = null
    var favoriteListId: Long? = null
    var lastUpdatedTime: Long? = null
    /**
     * Milliseconds since the epoch of the last sync; 0 means no sync yet, which resetLastSyncTime
     * restores.
     */
    var lastSyncTime: Long =0
    @Transient
    var currentEmployee: EmployeeDetail? = null

    @Transient
    var newHireMap: ImmutableMap<String, Boolean> = ImmutableMap()
    @Transient
    var employeeMap: ImmutableMap<String, Employee> = ImmutableMap()
    var favorites: ImmutableList<String> = ImmutableList()
    var segmentation: EmployeeSegmentation = EmployeeSegmentation()
    @Transient
    var managerIdMap: ImmutableMap<String, EntityItem> = ImmutableMap()
    @Transient
    var employeeLoaded: Boolean = false
    var pendingFavorites : ImmutableList<PendingFavoriteModel> = ImmutableList()
    var employeeActionMap: HashMap<String, ArrayList<ActionLink>?> = HashMap()
    var ghostWriterInfo : ImmutableMap<String, GhostWriterRestriction> = ImmutableMap()
    @Transient
    var employeeSearchMap : ImmutableMap<Long, SearchEmployeeModel> = ImmutableMap()
    /**
     * This is not copied by cloneState; each clone gets its own construction time.
     */
    override var lastChanged = System.currentTimeMillis()

    fun resetLastSyncTime(): EmployeeState{
        lastSyncTime = 0
        return cloneState()
    }

    fun deleteSearchCode(code:Long):EmployeeState{
        employeeSearchMap = employeeSearchMap.delete(code)
        return cloneState()
    }

    /**
     * Keeps the ids, members and paging of the search under this code, but the copy does not keep
     * isLoading.
     */
    fun updateSearchCode(code:Long):EmployeeState{
        val searchCode = getEmployeeSearch(code)
        val updateModel = updateSearch(searchCode)
        updateModel.code = code
        employeeSearchMap = employeeSearchMap.add(code, updateModel)
        return cloneState()
    }

    /**
     * LATEST starts the search over by clearing paging and ids; any other type keeps them. Either
     * way the entry is marked as loading.
     */
    fun updateSearchCode(code:Long, syncType: SyncType): EmployeeState{
        val searchCode = getEmployeeSearch(code)
        val updateModel = updateSearch(searchCode)
        if (syncType == SyncType.LATEST){
            updateModel.nextPageIndex = null
            updateModel.ids = null
        }
        updateModel.code = code
        updateModel.isLoading = true
        employeeSearchMap = employeeSearchMap.add(code, updateModel)
        return cloneState()
    }


    /**
     * A null map leaves the state as it is. The models in the given map are changed in place, and
     * that map then becomes ghostWriterInfo.
     */
    fun updateGhostWriterModel(writerMap: HashMap<String, GhostWriterRestriction>?): EmployeeState {
        if (writerMap == null) return this
        // Resolve the local post restriction of every group the writer can post to
        for (ghostWriterRestriction in writerMap.entries) {
            val groups = ghostWriterRestriction.value.permissions?.groups
            groups?.forEach {
                // A group with no member type is treated as Member, and a missing custom setting
                // is treated as a default GroupPostRestriction.
                val memberType: MemberType = it.memberType ?: MemberType.Member
                val currentUserGroupRestriction = it.currentUserPostRestrictionCustomSetting
                        ?: GroupPostRestriction()
                val postRestriction = ChannelHelper.getChannelPostRestriction(it.id, memberType, currentUserGroupRestriction,
                        it.postRestriction)
                // Once the pair's first value is stored as the local restriction, the custom
                // setting is cleared.
                it.currentUserPostRestrictionCustomSetting = null
                it.localPostRestriction = postRestriction.first
            }
        }
        ghostWriterInfo = ImmutableMap(writerMap)
        return cloneState()
    }

    /**
     * Entries with a null id are skipped. Active employees are stored and inactive ones are
     * removed by id. An empty list returns this without a copy.
     */
    fun addEmployees(list: List<Employee>): EmployeeState {
        if (list.isEmpty()) return this
        list.forEach {
            val id = it.id ?: return@forEach
            if (it.isActive){
                employeeMap.put(id, it)
            }else{
                employeeMap.remove(id)
            }
        }
        return cloneState()
    }

    fun getEmployeeSearch(code: Long):SearchEmployeeModel{
        return employeeSearchMap.get(code) ?: SearchEmployeeModel()
    }

    fun updateEmployee(employee: Employee?): EmployeeState {
        // A null employee or an empty id is ignored.
        if (employee == null || StringHelper.isEmpty(employee.id)) return this
        employeeMap.put(employee.id!!, employee)
        return cloneState()
    }

    fun updateSkillModel(model: SkillModel?): EmployeeState {
        this.skillModel = model
        return cloneState()
    }

    /**
     * The flag tracks only this call: an empty list sets it to false, even if the map already
     * holds employees.
     */
    fun loadEmployees(employees:List<Employee>): EmployeeState {
        employeeMap = employeeMap.addAll(employees) { it?.id }
        employeeLoaded = employees.isNotEmpty()
        return cloneState()
    }

    fun updateEligibleManagerIds(list: List<EntityItem>?): EmployeeState {
        if (list == null) return this
        // The map is built from an empty one, so the new list replaces all earlier manager
        // entries.
        val subset = ImmutableMap<String, EntityItem>()
        managerIdMap = subset.addAll(list) {
            it?.id
        }
        return cloneState()
    }

    fun refreshFavorite(favoriteId: Long?, list: List<String>?):EmployeeState{
        if (list == null) return this
        this.favoriteListId = favoriteId
        this.favorites = ImmutableList(list)
        return cloneState()
    }

    /**
     * A synced add drops any pending entry for the id. An unsynced add queues
     * PendingFavoriteModel(id, true, list) only when the id has none yet, so an earlier pending
     * entry stays as it was.
     */
    fun addFavorite(favoriteId: Long?, list: List<String>?, id: String, isSynced: Boolean): EmployeeState {
        if (list == null) return this

        val pendingModel = getPendingFavorite(id)
        if (isSynced){
            pendingFavorites = pendingFavorites.delete(pendingModel)
        }else{
            if (pendingModel == null){
                pendingFavorites = pendingFavorites.update(PendingFavoriteModel(id, true, list))
            }
        }

        this.favoriteListId = favoriteId
        favorites = favorites.update(list)

        return cloneState()
    }

    /**
     * A linear scan that returns the first pending entry with this id, or null.
     */
    private fun getPendingFavorite(id: String):PendingFavoriteModel?{
        pendingFavorites.forEach{
            if (id == it.id){
                return it
            }
        }
        return null
    }

    /**
     * Follows the same pending rules as addFavorite, but an unsynced delete queues the entry with
     * false.
     */
    fun deleteFavorite(favoriteId: Long?, list: List<String>?, id: String, isSynced: Boolean): EmployeeState {
        if (list == null) return this
        val pendingModel = getPendingFavorite(id)
        if (isSynced){
            pendingFavorites = pendingFavorites.delete(pendingModel)
        }else{
            if (pendingModel == null){
                pendingFavorites = pendingFavorites.update(PendingFavoriteModel(id, false, list))
            }
        }

        this.favoriteListId = favoriteId
        favorites = favorites.delete(list)
        return cloneState()
    }

    fun updateCurrentEmployee(employee: EmployeeDetail?): EmployeeState{
        this.currentEmployee = employee
        return cloneState()
    }

    fun updateSegmentation(segment: EmployeeSegmentation?): EmployeeState {
        if (segment == null) return this
        segmentation = segment
        return cloneState()
    }

    fun updateNewHire(employeeId: String, isNewHire: Boolean): EmployeeState{
        newHireMap = newHireMap.add(employeeId, isNewHire)
        return cloneState()
    }

    /**
     * Unlike the one-argument overload, this stores every employee with an id, active or not. It
     * also stamps lastSyncTime with the current time.
     */
    fun addEmployees(list: List<Employee>, refId: String?, lastDate: Date?): EmployeeState {
        lastUpdatedTime = lastDate?.time
        this.referenceId = refId
        this.lastUpdated = null
        lastSyncTime = System.currentTimeMillis()
        list.forEach { employee ->
            employee.id?.let { id -> employeeMap.put(id, employee) }
        }
        return cloneState()
    }

    fun updateEmployeeAction(employeeId: String?, links: ArrayList<ActionLink>?): EmployeeState {
        if (employeeId == null) return this
        employeeActionMap[employeeId] = links
        return cloneState()
    }

    /**
     * MORE appends a page to the stored results, and any other type replaces them. For example,
     * with stored ids [a, b] and a page of [c], MORE gives [a, b, c] and LATEST gives [c]. New
     * member entries overwrite old ones with the same key. nextPageIndex always comes from the new
     * page.
     */
    fun updateSearch(code: Long, syncType: SyncType, pair: Pair<PagingModel<String>, HashMap<String, MemberType>>): EmployeeState {
        val (ids, memberMap) = pair
        val newIds = arrayListOf<String>()
        val newMember = hashMapOf<String, MemberType>()
        val updateModel = updateSearch(getEmployeeSearch(code))
        if (syncType == SyncType.MORE){
            newIds.addAll(updateModel.ids ?: arrayListOf())
            newMember.putAll(updateModel.memberMap ?: hashMapOf())
        }
        updateModel.nextPageIndex = ids.nextPageIndex
        newIds.addAll(ids.items)
        newMember.putAll(memberMap)
        updateModel.code = code
        updateModel.memberMap = newMember
        updateModel.ids = newIds
        employeeSearchMap = employeeSearchMap.add(code, updateModel)
        return cloneState()
    }

    /**
     * Copies only code, memberMap, ids and nextPageIndex into a fresh model, so the stored model
     * is not changed. The lists and maps are shared, not copied.
     */
    private fun updateSearch(model: SearchEmployeeModel): SearchEmployeeModel {
        val updateModel = SearchEmployeeModel()
        updateModel.code = model.code
        updateModel.memberMap = model.memberMap
        updateModel.ids = model.ids
        updateModel.nextPageIndex = model.nextPageIndex
        return updateModel
    }

    /**
     * Copies every field except lastChanged. Collections are passed by reference.
     */
    private fun cloneState(): EmployeeState{
        val employeeState = EmployeeState()
        employeeState.lastUpdated = lastUpdated
        employeeState.referenceId = referenceId
        employeeState.skillModel = skillModel
        employeeState.favoriteListId = favoriteListId
        employeeState.lastUpdatedTime = lastUpdatedTime
        employeeState.currentEmployee = currentEmployee
        employeeState.newHireMap = newHireMap
        employeeState.employeeMap = employeeMap
        employeeState.favorites = favorites
        employeeState.segmentation = segmentation
        employeeState.managerIdMap = managerIdMap
        employeeState.employeeLoaded = employeeLoaded
        employeeState.pendingFavorites = pendingFavorites
        employeeState.employeeActionMap = employeeActionMap
        employeeState.ghostWriterInfo = ghostWriterInfo
        employeeState.lastSyncTime = lastSyncTime
        employeeState.employeeSearchMap = employeeSearchMap
        return employeeState
    }
}
