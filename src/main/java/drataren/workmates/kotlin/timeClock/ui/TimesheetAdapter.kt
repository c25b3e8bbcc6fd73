package drataren.workmates.kotlin.timeClock.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import drataren.android.framework.common.PagingDetectAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.workmates.R
import drataren.workmates.kotlin.timeClock.model.TimesheetItem

/**
 * One TimesheetViewHolder row per day of the period; the loading footer comes from setFooterHolder.
 */
class TimesheetAdapter : PagingDetectAdapter<TimesheetItem, PagingViewHolder<TimesheetItem>>() {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): PagingViewHolder<TimesheetItem> =
            TimesheetViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_time_sheet_item, parent, false))
}
