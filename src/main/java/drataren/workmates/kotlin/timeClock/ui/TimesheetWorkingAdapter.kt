/*
 * Builds the paged list of clock-in/clock-out entries and makes sure at most one row sits swiped
 * open. Each row holder it creates gets the edit and delete callbacks plus a shared swipe
 * callback. Through that callback the adapter remembers which holder opened last, and closes the
 * previous one when another row opens.
 */
package drataren.workmates.kotlin.timeClock.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import drataren.android.framework.common.PagingDetectAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IAction2
import drataren.workmates.R
import drataren.workmates.kotlin.timeClock.model.TimeSheetWorkingUIModel

class TimesheetWorkingAdapter(private val editAction: IAction1<in TimeSheetWorkingUIModel?>, private val deleteAction: IAction1<in TimeSheetWorkingUIModel?>) : PagingDetectAdapter<TimeSheetWorkingUIModel, PagingViewHolder<TimeSheetWorkingUIModel>>() {
    /**
     * Holder currently swiped open
     */
    private var currentHolder: TimesheetWorkingViewHolder? = null

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): PagingViewHolder<TimeSheetWorkingUIModel> {
        val view: View = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.view_time_sheet_working_detail, parent, false)
        // The same itemSwipeAction instance goes to every holder, so all rows report swipes back
        // to this one adapter.
        return TimesheetWorkingViewHolder(view, editAction, deleteAction, itemSwipeAction)
    }

    /**
     * Item swipe
     */
    private val itemSwipeAction: IAction2<TimesheetWorkingViewHolder?, Boolean?> =
        object : IAction2<TimesheetWorkingViewHolder?, Boolean?> {
            // Records the newly opened holder so the next swipe on another row knows what to
            // close.
            public override fun call(holder: TimesheetWorkingViewHolder?, isSwipe: Boolean?) {
                // A null flag counts as opening, just like true. A close (false) changes nothing,
                // so currentHolder keeps pointing at the last holder that opened.
                if (isSwipe != false) {
                    // Example: row A is open and row B is swiped. A is closed with
                    // toggleSwipe(false) and B becomes current. A repeat swipe on B closes
                    // nothing.
                    if (currentHolder != holder) {
                        if (currentHolder != null) {
                            currentHolder!!.toggleSwipe(false)
                        }
                    }
                    currentHolder = holder
                }
            }
        }
}
