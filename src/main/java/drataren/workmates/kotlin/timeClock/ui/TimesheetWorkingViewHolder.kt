/*
 * Row for one working period, showing its clock-in and clock-out times inside a swipeable layout
 * that reveals a delete button. Binding closes the swipe and pushes the model's index, validity,
 * edit permission and temporary start/end minutes into the ClockInOutView as hours. When the user
 * edits, the chosen hours are turned back into minutes on the model before the edit callback runs.
 * Swipe changes go to the adapter's callback so it can keep only one row open.
 */
package drataren.workmates.kotlin.timeClock.ui

import android.view.View

import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IAction2
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.timeClock.model.TimeSheetWorkingUIModel
import drataren.workmates.shared.ui.view.SwipeLayout
import rx.functions.Action1

class TimesheetWorkingViewHolder(
    view: View,
    editAction: IAction1<in TimeSheetWorkingUIModel?>,
    deleteAction: IAction1<in TimeSheetWorkingUIModel?>,
    swipeAction: IAction2<in TimesheetWorkingViewHolder, in Boolean?>
) : PagingViewHolder<TimeSheetWorkingUIModel>(view) {
    private val swipeLayout: SwipeLayout
    private val deleteView: View
    private val clockInOutView: ClockInOutView
    private val separateView: View
    override fun bindData(model: TimeSheetWorkingUIModel) {
        // Holders are reused, so a row that was swiped open must be closed again before it shows
        // another model.
        swipeLayout.toggleAction(false)
        clockInOutView.validate(model.isValid)
        clockInOutView.setIndexTitle(model.index)
        clockInOutView.allowUpdate(model.allowUpdate)
        // Hides the separator under the last item. The view keeps its space, because it is made
        // invisible rather than gone.
        ShareHelper.invisibleView(separateView, !model.isLastItem)
        // The model stores minutes and the view shows hours. A null minute value is passed to
        // minuteToHour as null.
        clockInOutView.setClockOutTime(DateHelper.minuteToHour(model.tmpEndMinute?.toDouble()))
        clockInOutView.setClockInTime(DateHelper.minuteToHour(model.tmpStartMinute?.toDouble()))
    }

    /**
     * Toggle swipe
     */
    fun toggleSwipe(value: Boolean) {
        swipeLayout.toggleAction(value)
    }

    init {
        clockInOutView = view.findViewById(R.id.clockInOutView)
        swipeLayout = view.findViewById(R.id.swipeLayout)
        deleteView = view.findViewById(R.id.deleteView)
        separateView = view.findViewById(R.id.separateView)

        //Events
        swipeLayout.setSwipeAction(object : Action1<Boolean?> {
            // Adds this holder to the raw swipe flag so the adapter knows which row moved.
            public override fun call(isSwipe: Boolean?) {
                swipeAction.call(this@TimesheetWorkingViewHolder, isSwipe)
            }
        })
        // Consume clicks on the item itself
        swipeLayout.setOnClickListener { }
        // Passes whatever model is bound when the click happens, which may be null.
        deleteView.setOnClickListener(View.OnClickListener { deleteAction.call(this@TimesheetWorkingViewHolder.model) })
        clockInOutView.setEditAction(object : IAction0 {
            // The edited times are written into the bound model before editAction runs, so the
            // callback reads the new values. With no model bound, nothing is written and the
            // callback gets null.
            public override fun call() {
                if (model != null) {
                    model!!.tmpStartMinute = DateHelper.hourToMinute(clockInOutView.clockInHour)
                }
                if (model != null) {
                    model!!.tmpEndMinute = DateHelper.hourToMinute(clockInOutView.clockOutHour)
                }
                editAction.call(this@TimesheetWorkingViewHolder.model)
            }
        })
    }
}
