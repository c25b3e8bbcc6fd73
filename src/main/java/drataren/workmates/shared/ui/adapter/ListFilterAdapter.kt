/*
 * Provides a sortable, filterable list of filter options with check boxes, and keeps the selected
 * ids in the adapter rather than in the rows. Each holder reports check changes back through a
 * callback, which updates the id list and tells the listener whether anything is still selected.
 * Rebinding reapplies the stored selection, so scrolling does not lose it.
 */
package drataren.workmates.shared.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter
import drataren.workmates.R
import drataren.workmates.shared.model.SelectFilterModel
import drataren.workmates.shared.utilities.StringHelper
import rx.functions.Action1
import rx.functions.Action2

class ListFilterAdapter : DetectChangesRecyclerAdapter<SelectFilterModel, SelectFilterViewHolder>() {

    private var selectAction: Action1<Boolean>? = null
    /**
     * This is the source of truth for selection; view holders are recycled and only mirror it.
     */
    private val selectedIds = ArrayList<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectFilterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.filter_item_view, parent, false)
        return SelectFilterViewHolder(view, Action2<String, Boolean> { id, select ->
            if (!select) selectedIds.remove(id) else if (!selectedIds.contains(id)) selectedIds.add(id)
            // Reports only whether at least one id is selected, which is useful for enabling an
            // apply or clear control.
            selectAction?.call(selectedIds.isNotEmpty())
        })
    }

    override fun onBindViewHolder(holder: SelectFilterViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Calling this after the base bind resets the check box from selectedIds, so a recycled
        // row does not carry over its old state.
        holder.bindSelected(selectedIds.contains(getItem(position).id))
    }

    override fun onSort(lhs: SelectFilterModel?, rhs: SelectFilterModel?): Int = StringHelper.compareToIgnoreCase(lhs?.name, rhs?.name)

    /**
     * A null item or an empty query matches everything; otherwise the match is a case-insensitive
     * substring test, so "ann" matches "Joanne".
     */
    override fun isMatchedFilter(item: SelectFilterModel?, text: String?): Boolean {
        if (item == null || text.isNullOrEmpty()) return true
        return item.name.contains(text!!, true)
    }

    fun setSelectAction(selectAction: Action1<Boolean>) {
        this.selectAction = selectAction
    }

    /**
     * Replaces the whole selection; passing null clears it without calling selectAction.
     */
    fun updateSelectedIds(selectedIds: List<String>?) {
        this.selectedIds.clear()
        if (selectedIds != null) this.selectedIds.addAll(selectedIds)
        notifyDataSetChanged()
    }

    /**
     * Returns a copy, so callers cannot change the adapter's list.
     */
    fun getSelectedIds(): List<String> = ArrayList(selectedIds)

    fun clear() {
        this.selectedIds.clear()
        notifyDataSetChanged()
        // Unlike updateSelectedIds, clearing always tells the listener that nothing is selected.
        selectAction?.call(false)
    }
}
