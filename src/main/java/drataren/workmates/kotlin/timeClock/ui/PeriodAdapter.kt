/*
 * A single-select list of clock periods. selectedIds holds the chosen ids. While binding, the
 * adapter remembers the holder that draws the selected id. A row click replaces the selection with
 * that row's id, redraws the previously remembered holder so its check clears, and reports the id
 * to singleSelectAction.
 */
package drataren.workmates.kotlin.timeClock.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IAction3
import drataren.workmates.R
import drataren.workmates.kotlin.timeClock.model.ClockPeriodItem
import drataren.workmates.kotlin.timeClock.model.ClockPeriodUIModel

class PeriodAdapter : DetectRecyclerAdapter<ClockPeriodUIModel, PeriodViewHolder>() {
    private var selectedIds = arrayListOf<String>()
    private var singleSelectAction: IAction1<in String>? = null
    private var selectedHolder: PeriodViewHolder? = null

    override fun onBindHolder(holder: PeriodViewHolder, position: Int) {
        super.onBindHolder(holder, position)
        // Only the holder matching the selection is remembered. A later bind that doesn't match
        // leaves the earlier reference in place.
        if (holder.showSelected(selectedIds)) {
            selectedHolder = holder
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PeriodViewHolder {
        return PeriodViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_period_item, parent, false))
                .also {
                    it.setSelectAction(object : IAction3<PeriodViewHolder?, ClockPeriodItem?, Boolean?> {
                        override fun call(holder: PeriodViewHolder?, item: ClockPeriodItem?, data: Boolean?) {
                            if (item == null) return
                            val id = item.id
                            // With no singleSelectAction set, the adapter's selection is left
                            // unchanged, though the clicked holder has already drawn itself
                            // checked.
                            if (id != null && singleSelectAction != null) {
                                selectedIds.clear()
                                selectedIds.add(id)
                                // Redraws the old holder against the new one-id list. If it is a
                                // different row, its id no longer matches, so it unchecks.
                                selectedHolder?.showSelected(selectedIds)
                                selectedHolder = holder
                                singleSelectAction?.call(id)
                            }
                        }
                    })
                }
    }

    /**
     * Adds to the current ids rather than replacing them, and a null list is ignored. Preselected
     * rows only appear checked when they are bound after this call.
     */
    fun setSelectedIds(list: ArrayList<String>?) {
        if (list == null) return
        selectedIds.addAll(list)
    }

    fun setSingleSelectAction(action: IAction1<in String>) {
        singleSelectAction = action
    }
}
