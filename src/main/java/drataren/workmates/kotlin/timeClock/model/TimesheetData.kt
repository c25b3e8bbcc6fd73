/*
 * Holds paged timesheet lists per category, each an ImmutableMap keyed by item id, with a flag
 * saying whether more pages remain. updateTimesheet routes a page into the category chosen by
 * type. Total maps to the clocked list, and null or any other value maps to history; the getters
 * use the same routing. A detail update replaces an item in every list that already holds its id,
 * so the copies stay in step.
 */
package drataren.workmates.kotlin.timeClock.model

import java.io.Serializable

import drataren.android.framework.data.ImmutableMap
import drataren.workmates.kotlin.share.model.PagingModel

class TimesheetData : Serializable {
    /**
     * Marked transient, so Java serialization does not store these more-pages flags.
     */
    @Transient var historyLeft = true
    @Transient var clockedLeft = true
    @Transient var regularLeft = true
    @Transient var missingLeft = true
    @Transient var overtimeLeft = true
    @Transient var billableLeft = true

    var history = ImmutableMap<String, TimesheetItem>()
    var clocked = ImmutableMap<String, TimesheetItem>()
    var regular = ImmutableMap<String, TimesheetItem>()
    var missing = ImmutableMap<String, TimesheetItem>()
    var overtime = ImmutableMap<String, TimesheetItem>()
    var billable = ImmutableMap<String, TimesheetItem>()

    private fun updateData(
        data: ImmutableMap<String, TimesheetItem>,
        isRefresh: Boolean, newData: List<TimesheetItem>
    ): ImmutableMap<String, TimesheetItem> {
        // On refresh this starts from an empty map, so earlier pages are dropped; otherwise the
        // new page is added to what is held, keyed by id. For example, a refresh with 20 items
        // leaves exactly those 20.
        var result = data
        if (isRefresh) result = ImmutableMap()
        return result.addAll(newData) { it?.id }
    }

    fun updateTimesheet(
        model: PagingModel<TimesheetItem>,
        type: TimesheetType?,
        isRefresh: Boolean
    ) {
        // Each branch records whether the page reports more items left, then merges its items into
        // the matching list.
        when (type) {
            TimesheetType.Total -> {
                clockedLeft = model.itemsLeft
                clocked = updateData(clocked, isRefresh, model.items)
            }
            TimesheetType.Regular -> {
                regularLeft = model.itemsLeft
                regular = updateData(regular, isRefresh, model.items)
            }
            TimesheetType.Missing -> {
                missingLeft = model.itemsLeft
                missing = updateData(missing, isRefresh, model.items)
            }
            TimesheetType.Overtime -> {
                overtimeLeft = model.itemsLeft
                overtime = updateData(overtime, isRefresh, model.items)
            }
            TimesheetType.Billable -> {
                billableLeft = model.itemsLeft
                billable = updateData(billable, isRefresh, model.items)
            }
            else -> {
                historyLeft = model.itemsLeft
                history = updateData(history, isRefresh, model.items)
            }
        }
    }

    fun updateTimesheetDetail(item: TimesheetItem) {
        // Items without an id cannot be found in any list, so they are ignored.
        val id = item.id ?: return
        if (history.containsKey(id)) history[id] = item
        if (clocked.containsKey(id)) clocked[id] = item
        if (regular.containsKey(id)) regular[id] = item
        if (missing.containsKey(id)) missing[id] = item
        if (overtime.containsKey(id)) overtime[id] = item
        if (billable.containsKey(id)) billable[id] = item
    }

    fun getTimesheetById(id: String?): TimesheetItem? {
        // Searches the lists in a fixed order and returns the first match, so history wins when an
        // id appears in several lists.
        return history[id] ?: clocked[id] ?: regular[id] ?: missing[id] ?: overtime[id] ?: billable[id]
    }

    fun getTimesheetHasLeft(type: TimesheetType?): Boolean {
        return when (type) {
            TimesheetType.Total -> clockedLeft
            TimesheetType.Regular -> regularLeft
            TimesheetType.Missing -> missingLeft
            TimesheetType.Overtime -> overtimeLeft
            TimesheetType.Billable -> billableLeft
            else -> historyLeft
        }
    }

    fun getTimesheet(type: TimesheetType?): ImmutableMap<String, TimesheetItem> {
        return when (type) {
            TimesheetType.Total -> clocked
            TimesheetType.Regular -> regular
            TimesheetType.Missing -> missing
            TimesheetType.Overtime -> overtime
            TimesheetType.Billable -> billable
            else -> history
        }
    }
}
