/*
 * Turns the home store's kudos-leader and leave data into UI models, each public function
 * returning an Observable or null when a store it needs is missing. The kudos streams join the
 * employee, organization and presence states with a pair of month and all-time models. Every
 * emission passes those models through addKudosLeaderItem, which resolves employees, assigns tiers
 * and sorts. The leave streams join the home and employee states and resolve the channel id on
 * each emission. They emit a loading placeholder list until the leave data for that channel has
 * arrived.
 */
package drataren.workmates.kotlin.home.store

import io.reactivex.Observable

import java.util.Comparator

import kotlin.Pair

import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.home.model.KudosLeaderModel
import drataren.workmates.kotlin.home.model.KudosLeaderType
import drataren.workmates.kotlin.home.model.KudosLeaderUIModel
import drataren.workmates.kotlin.home.model.TodayLeaveUIModel
import drataren.workmates.kotlin.org.store.OrganizationState
import drataren.workmates.kotlin.org.store.OrganizationStore
import drataren.workmates.kotlin.share.store.PresenceState
import drataren.workmates.kotlin.share.store.PresenceStore
import drataren.workmates.people.business.PeopleHelper
import drataren.workmates.people.models.PeopleUIModel
import drataren.workmates.shared.localize.LocalizeUtil

object HomeHelper {
    /**
     * Appends one UI model per leader item whose employee is found in employeeMap and then sorts
     * the whole list, including anything the caller already put in it.
     */
    fun addKudosLeaderItem(
        employeeMap: Map<String, Employee>,
        org: OrganizationState,
        presence: PresenceState,
        model: KudosLeaderModel,
        list: ArrayList<EmployeeUIModel>
    ) {
        for (item in model.items) {
            // Items whose employee cannot be resolved are skipped, so the list can be shorter than
            // model.items.
            val employee = EmployeeHelper.getEmployee(item.employeeId, employeeMap) ?: continue
            val uiModel = EmployeeHelper.getEmployeeUIModel(employee, org, presence)
            uiModel.kudosCount = item.kudosCount
            // Branches are tested in order, so a zero count is always BRONZE and SILVER wins when
            // silverCount equals goldCount; for example, with silverCount 4 and goldCount 9,
            // counts 4, 9 and 6 give SILVER, GOLD and BRONZE.
            uiModel.leaderType = when (item.kudosCount) {
                0 -> KudosLeaderType.BRONZE
                model.silverCount -> KudosLeaderType.SILVER
                model.goldCount -> KudosLeaderType.GOLD
                else -> KudosLeaderType.BRONZE
            }
            list.add(uiModel)
        }

        val collator = LocalizeUtil.getCollator()
        // Orders by count, highest first, with ties broken by full name ascending; counts 5 and 3
        // give 3 - 5 = -2, which puts the model with 5 ahead.
        list.sortWith(Comparator { model1, model2 ->
            val count = model2.kudosCount - model1.kudosCount
            if (count != 0) {
                count
            } else EmployeeHelper.sortByFullNameASC(collator!!, model1.employee, model2.employee)
        })

        if (list.size > 1) {
            list.sortByDescending { it.kudosCount }
        }
    }

    /**
     * If HomeStore is unavailable the overload gets a null stream and returns null itself.
     */
    fun obsKudosLeader(): Observable<KudosLeaderUIModel>? {
        val store = StoreFactory.getStore(HomeStore::class.java)
        return obsKudosLeader(store?.obsState()?.map { Pair(it.month, it.allTime) })
    }

    /**
     * Builds only the month or only the all-time list, starting from a new list on every emission.
     */
    fun obsKudosLeaderByType(isMonth: Boolean): Observable<Collection<EmployeeUIModel>>? {
        val homeStore = StoreFactory.getStore(HomeStore::class.java)
        val orgStore = StoreFactory.getStore(OrganizationStore::class.java)
        val presenceStore = StoreFactory.getStore(PresenceStore::class.java)
        val employeeStore = StoreFactory.getStore(EmployeeStore::class.java)
        if (homeStore == null || orgStore == null || presenceStore == null || employeeStore == null) {
            return null
        }
        // combineLatest emits only after all four states have emitted once, then again whenever
        // any one of them changes.
        return Observable.combineLatest(employeeStore.obsState(), orgStore.obsState(), presenceStore.obsState(), homeStore.obsState())
        { state, org, presence, source ->
            val list = ArrayList<EmployeeUIModel>()

            val model = if (isMonth) source.month else source.allTime
            addKudosLeaderItem(state.employeeMap, org, presence, model, list)

            list
        }
    }

    /**
     * The pair holds the month model first and the all-time model second, and each one is built
     * into its own list.
     */
    fun obsKudosLeader(obs: Observable<Pair<KudosLeaderModel, KudosLeaderModel>>?): Observable<KudosLeaderUIModel>? {
        val orgStore = StoreFactory.getStore(OrganizationStore::class.java)
        val presenceStore = StoreFactory.getStore(PresenceStore::class.java)
        val employeeStore = StoreFactory.getStore(EmployeeStore::class.java)
        if (obs == null || orgStore == null || presenceStore == null || employeeStore == null) {
            return null
        }
        return Observable.combineLatest(employeeStore.obsState(), orgStore.obsState(), presenceStore.obsState(), obs)
        { state, org, presence, source ->
            val model = KudosLeaderUIModel()

            val monthList = ArrayList<EmployeeUIModel>()
            val allTimeTypeList = ArrayList<EmployeeUIModel>()
            addKudosLeaderItem(state.employeeMap, org, presence, source.first, monthList)
            addKudosLeaderItem(state.employeeMap, org, presence, source.second, allTimeTypeList)
            model.month = monthList
            model.allTime = allTimeTypeList

            model
        }
    }

    /**
     * The channel id is resolved inside the combiner, so a null channelId goes through
     * ChannelHelper.getChannelId on every emission.
     */
    fun obsTodayLeave(channelId: String?): Observable<TodayLeaveUIModel>? {
        val homeStore = StoreFactory.getStore(HomeStore::class.java)
        val employeeStore = StoreFactory.getStore(EmployeeStore::class.java)
        if (homeStore == null || employeeStore == null) {
            return null
        }
        return Observable.combineLatest(homeStore!!.obsState(), employeeStore!!.obsState())
        { home, employee ->
            val id = ChannelHelper.getChannelId(channelId)
            val model = TodayLeaveUIModel(home.todayLeaveMap.get(id))
            // Fills the model from the current employee map so that it follows employee changes as
            // well as leave changes.
            model.updateData(employee.employeeMap)
            model
        }
    }

    /**
     * Lists today's leaves for a channel, showing the time-off type when isTimeOff is set and the
     * parsed leave status otherwise.
     */
    fun obsLeaveToday(channelId: String?, isTimeOff: Boolean): Observable<List<PeopleUIModel>>? {
        val homeStore = StoreFactory.getStore(HomeStore::class.java)
        val employeeStore = StoreFactory.getStore(EmployeeStore::class.java)
        if (homeStore == null || employeeStore == null) {
            return null
        }
        return Observable.combineLatest(homeStore!!.obsState(), employeeStore!!.obsState())
        { home, employee ->
            val employeeMap = employee.employeeMap
            val list = ArrayList<PeopleUIModel>()
            val model = home.leaveMap.get(ChannelHelper.getChannelId(channelId))
            val today = model?.today
            // A missing channel entry and a missing today list are treated the same way, as not
            // loaded yet, and give a placeholder list.
            if (today == null) {
                PeopleHelper.addLoadingPeople(list)
                return@combineLatest list
            }

            for (item in today) {
                val emp = EmployeeHelper.getEmployee(item.employeeId, employeeMap)
                // Unknown and inactive employees are left out, which means the result can be empty
                // even when today has items.
                if (emp?.isActive == true) {
                    val people = PeopleUIModel(PeopleHelper.createPeople(emp), false, null, isTimeOff)
                    if (isTimeOff) {
                        people.timeOffType = item.timeOffType
                    } else {
                        people.leaveStatus = PeopleHelper.parseLeaveStatus(item.status)
                    }

                    list.add(people)
                }
            }

            list
        }
    }

    /**
     * Flattens the upcoming date groups into a single list, tagging each person with the group's
     * date and size.
     */
    fun obsLeaveUpcoming(channelId: String?, isTimeOff: Boolean): Observable<List<PeopleUIModel>>? {
        val homeStore = StoreFactory.getStore(HomeStore::class.java)
        val employeeStore = StoreFactory.getStore(EmployeeStore::class.java)
        if (homeStore == null || employeeStore == null) {
            return null
        }
        return Observable.combineLatest(homeStore!!.obsState(), employeeStore!!.obsState())
        { home, employee ->
            val employeeMap = employee.employeeMap
            val list = ArrayList<PeopleUIModel>()
            val model = home.leaveMap.get(ChannelHelper.getChannelId(channelId))
            val upcoming = model?.upcoming
            if (upcoming == null) {
                PeopleHelper.addLoadingPeople(list)
                return@combineLatest list
            }

            for (timeModel in upcoming) {
                // A group whose leaves list is null adds nothing.
                val leaves = timeModel.leaves ?: continue
                // The total is taken before filtering, so a group of 3 leaves with one inactive
                // employee gives 2 entries whose numberTimeOff is 3.
                val total = leaves.size
                for (item in leaves) {
                    val emp = EmployeeHelper.getEmployee(item.employeeId, employeeMap)
                    if (emp?.isActive == true) {
                        val people = PeopleUIModel(PeopleHelper.createPeople(emp), false, null, isTimeOff)
                        if (isTimeOff) {
                            people.timeOffType = item.timeOffType
                        } else {
                            people.leaveStatus = PeopleHelper.parseLeaveStatus(item.status)
                        }
                        people.timeOffDate = timeModel.date
                        people.numberTimeOff = total
                        list.add(people)
                    }
                }
            }

            list
        }
    }
}
