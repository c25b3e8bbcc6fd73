/*
 * Backs a single-choice organization list. selectedIds holds the chosen id, and selectedHolder is
 * the row currently drawn as selected. Rows are checked against the list when they are bound. A
 * tap replaces the list with the tapped row's id, redraws the old and new rows, and hands the list
 * to the listener set by setSelectAction.
 */
package drataren.workmates.kotlin.employee.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IAction3
import drataren.workmates.R
import drataren.workmates.kotlin.org.model.Organization

class OrganizationAdapter : DetectRecyclerAdapter<Organization, OrganizationViewHolder>() {
    private var selectedIds = ArrayList<String>()
    private var selectAction: IAction1<in ArrayList<String>>? = null
    private var selectedHolder: OrganizationViewHolder? = null

    override fun onBindHolder(holder: OrganizationViewHolder, position: Int) {
        super.onBindHolder(holder, position)

        // When containsName matches, the list is replaced by this row's id, so rows bound later
        // are compared by that id.
        if (holder.containsName(selectedIds)) {
            selectedIds.clear()
            selectedIds.add(holder.getOrganizationId())
        }

        if (holder.showSelected(selectedIds)) {
            selectedHolder = holder
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            OrganizationViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_organization_item, parent, false)
        val holder = OrganizationViewHolder(itemView)
        holder.setSelectAction(object : IAction3<OrganizationViewHolder?, Organization?, Boolean?> {
            override fun call(
                holder: OrganizationViewHolder?,
                organization: Organization?,
                selected: Boolean?
            ) {
                organization?.let {
                    selectedIds.clear()
                    selectedIds.add(it.id ?: "")
                    // The previous row is redrawn against the new list before selectedHolder moves
                    // to the tapped row.
                    selectedHolder?.showSelected(selectedIds)
                    selectedHolder = holder
                    selectedHolder?.showSelected(selectedIds)
                    // The listener gets this same list instance, which later taps clear and
                    // refill.
                    selectAction?.call(selectedIds)
                }
            }

        })
        return holder
    }

    fun setSelectAction(action: IAction1<in ArrayList<String>>) {
        selectAction = action
    }

    /**
     * Appends to the list without clearing it and ignores null. Ids added before binding make
     * their rows show as selected.
     */
    fun setSelectedIds(list: ArrayList<String>?) {
        if (list == null) return
        selectedIds.addAll(list)
    }

}
