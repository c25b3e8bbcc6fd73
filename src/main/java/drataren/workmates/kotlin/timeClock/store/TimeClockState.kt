/*
 * Holds the time clock's store state: the period list, the current period id, clock settings, and
 * per-period timesheet and summary maps. The two maps are marked @Transient, and TimeClockStore
 * calls updateCurrent on init to put the current period's sheet and summary back into them. Each
 * update method changes this object and then returns cloneState(). The exception is an early
 * return on a null period id, which gives back this unchanged. currentSheet and currentSummary
 * follow the maps only while their period id equals currentPeriodId.
 */
package drataren.workmates.kotlin.timeClock.store

import java.util.ArrayList

import drataren.android.framework.data.ImmutableList
import drataren.android.framework.data.ImmutableMap
import drataren.android.framework.database.store.JsonState
import drataren.workmates.kotlin.share.model.PagingModel
import drataren.workmates.kotlin.timeClock.model.ClockPeriodItem
import drataren.workmates.kotlin.timeClock.model.ClockSettingModel
import drataren.workmates.kotlin.timeClock.model.PeriodSummaryItem
import drataren.workmates.kotlin.timeClock.model.TimesheetData
import drataren.workmates.kotlin.timeClock.model.TimesheetItem
import drataren.workmates.kotlin.timeClock.model.TimesheetType

class TimeClockState: JsonState<TimeClockState>() {
    var periods = ImmutableList<ClockPeriodItem>()
    var currentPeriodId: String? = null
    var settingModel = ClockSettingModel()
    var currentSheet: TimesheetData? = null
    var currentSummary: PeriodSummaryItem? = null

    @Transient
    var timesheetMap = ImmutableMap<String, TimesheetData>()
    @Transient
    var summaryPeriodMap = ImmutableMap<String, PeriodSummaryItem>()

    override fun clone(): Any {
        return super.clone()
    }

    // Puts the persisted current sheet and summary back into the transient maps
    fun updateCurrent() {
        val sheet = currentSheet
        val summary = currentSummary
        val periodId = currentPeriodId
        // All three must be present; if any is null, both maps stay as they are.
        if (periodId != null && sheet != null && summary != null){
            timesheetMap = timesheetMap.add(periodId, sheet)
            summaryPeriodMap = summaryPeriodMap.add(periodId, summary)
        }
    }

    fun getTimesheet(periodId: String?, type: TimesheetType?) : ImmutableMap<String, TimesheetItem>? {
        return timesheetMap[periodId]?.getTimesheet(type)
    }

    fun getTimesheetById(id: String?) : TimesheetItem? {
        var detail: TimesheetItem? = null
        // all() stops at the first period whose data returns a match, so detail keeps that match;
        // for example, if period A returns null and period B finds the item, iteration ends at B
        // with B's item, and if no period matches, detail ends as null.
        timesheetMap.all { item ->
            detail = item.value.getTimesheetById(id)
            detail == null
        }
        return detail
    }

    fun updateTimeSheet(model: PagingModel<TimesheetItem>, periodId: String?, isRefresh: Boolean, type: TimesheetType?): TimeClockState {
        val value = periodId ?: return this
        var sheetData = timesheetMap[value]
        // The first page for a period has no data yet, so an empty TimesheetData is registered
        // under that period before the page is merged into it.
        if (sheetData == null) {
            sheetData = TimesheetData()
            timesheetMap[value] = sheetData
        }
        sheetData.updateTimesheet(model, type, isRefresh)

        // Keeps the persisted currentSheet pointing at the same data when the page belongs to the
        // current period.
        if (currentPeriodId == periodId)
            currentSheet = sheetData

        return this.cloneState()
    }

    fun updateTimesheetDetail(item: TimesheetItem) : TimeClockState {
        // The item's period isn't known here, so every period's data is given the chance to update
        // it.
        timesheetMap.forEach {
            it.value.updateTimesheetDetail(item)
        }

        return this.cloneState()
    }

    fun updateSettingModel(model: ClockSettingModel): TimeClockState {
        this.settingModel = model
        return this.cloneState()
    }

    fun updateSummaryPeriod(periodId: String?, value: PeriodSummaryItem): TimeClockState {
        // With a null id the summary is neither stored nor marked as synced.
        val id = periodId ?: return this
        this.summaryPeriodMap = this.summaryPeriodMap.add(id, value)
        if (currentPeriodId == id)
            this.currentSummary = summaryPeriodMap[id]

        value.isSynced = true
        return this.cloneState()
    }

    /**
     * Replaces the whole period list and current id, but leaves currentSheet and currentSummary as
     * they were.
     */
    fun updatePeriods(list: ArrayList<ClockPeriodItem>, defaultId: String?): TimeClockState {
        this.periods = ImmutableList(list)
        currentPeriodId = defaultId
        return this.cloneState()
    }
}
