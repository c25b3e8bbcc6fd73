/*
 * Turns a list of employee models into rows: items without an employee id get a loading row, and
 * the rest get an EmployeeViewHolder. The selection lives in selectedIds, which the holders'
 * select callback, selectAll, removeSelectedId and setSelectedIds all change. If a single-select
 * action is set, a tap replaces the selection with one id; otherwise each check adds or removes an
 * id and the whole list goes to selectAction. On data changes it can also build alphabetic section
 * headers and an index list. setRecyclerView must be called before visible rows can be refreshed
 * by updateAllSelected.
 */
package drataren.workmates.kotlin.employee.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import drataren.android.framework.common.PagingDetectAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.auth.store.AuthStore
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.shared.localize.LocalizeUtil
import drataren.workmates.shared.model.IndexModel
import drataren.workmates.shared.utilities.StringHelper

class EmployeeAdapter(private val showIndex: Boolean = true,
                      private val showHeader: Boolean = true,
                      private val showSelect: Boolean = false,
                      private val showChecked: Boolean = false)
    : PagingDetectAdapter<EmployeeUIModel, PagingViewHolder<EmployeeUIModel>>() {

    private var lstChars: ArrayList<IndexModel> = arrayListOf()
    /**
     * Read once, when the adapter is built, and handed to every holder; it is null when AuthStore
     * has no employee.
     */
    private val loginId: String? = AuthStore.getInstance().employee?.id
    /**
     * The holder last found showing a selected row, so that single-select can redraw it when
     * another row is picked; holders are recycled, so it may by then show a different row.
     */
    private var selectedHolder: EmployeeViewHolder? = null
    val selectedIds = arrayListOf<String>()
    private var selectAction: IAction1<in ArrayList<String>>? = null
    private var singleSelectAction: IAction1<in String>? = null
    private var isInSearch: Boolean = false
    private var showKudos: Boolean = false
    private var showPositionAndLocation: Boolean = false
    private var recyclerView: RecyclerView? = null

    override fun onBindHolder(holder: PagingViewHolder<EmployeeUIModel>, position: Int) {
        if (holder is EmployeeViewHolder) {
            if (showKudos) {
                getItem(position)?.let { holder.bindKudosLeader(it.kudosCount, it.leaderType) }
            }

            if (showPositionAndLocation) {
                holder.showPositionAndLocation()
            }
            // A true result from showSelected makes this holder the remembered one.
            if (holder.showSelected(selectedIds)) {
                selectedHolder = holder
            }
        }
    }

    override fun hasDetectChanged(): Boolean {
        return false
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): PagingViewHolder<EmployeeUIModel> {
        // Type 1 is what getViewType returns for items with no employee id.
        if (viewType != 1) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_employee_item, parent, false)
            val holder = EmployeeViewHolder(view, loginId, showHeader, showSelect, showChecked)
            holder.setSelectAction { t1, t2, t3 ->
                val holder = t1 as EmployeeViewHolder?
                val data = t2 as EmployeeUIModel?
                val isChecked = t3 as Boolean?

                data?.employee?.id?.let {
                    // Single-select: the list shrinks to the tapped id, and the previously
                    // remembered holder redraws against that one-id list so its mark can go.
                    if (singleSelectAction != null) {
                        selectedIds.clear()
                        selectedIds.add(it)
                        selectedHolder?.showSelected(selectedIds)
                        selectedHolder = holder
                        singleSelectAction?.call(it)
                    } else {
                        // A null isChecked counts as unchecked and removes the id.
                        if (isChecked == true) {
                            selectedIds.add(it)
                        } else {
                            selectedIds.remove(it)
                        }
                        // The callback gets selectedIds itself, not a copy, so later changes show
                        // through it.
                        selectAction?.call(selectedIds)
                    }
                }
            }

            return holder
        }

        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_loading_employee_item, parent, false)
        return EmployeeLoadingViewHolder(view)
    }

    override fun getViewType(position: Int): Int {
        // Items without an employee id are shown as loading placeholders
        if (getItem(position)?.employee?.id == null) {
            return 1
        }
        return super.getViewType(position)
    }

    private fun updateAllSelected() {
        // With no RecyclerView attached, visible rows only pick up the new selection when they are
        // next bound.
        recyclerView ?: return

        // Only attached child views are walked; rows off screen get their state in onBindHolder.
        for (i in 0 until recyclerView!!.childCount) {
            val child = recyclerView!!.getChildAt(i) ?: continue
            if (recyclerView!!.getChildViewHolder(child) !is EmployeeViewHolder) {
                continue
            }

            (recyclerView!!.getChildViewHolder(child) as EmployeeViewHolder).showSelected(selectedIds)
        }
    }

    fun selectAll() {
        // Toggle by count only: with 3 ids in data, 3 selected clears the selection, while 2
        // selected selects all 3.
        if (selectedIds.size == getIds().size) {
            selectedIds.clear()
        } else {
            selectedIds.clear()
            for (item in data) {
                if (item is EmployeeUIModel) {
                    val id = item.employee?.id ?: continue
                    selectedIds.add(id)
                }
            }
        }

        updateAllSelected()
        selectAction?.call(selectedIds)
    }

    fun getIds(): ArrayList<String> {
        val ids = arrayListOf<String>()
        for (employee in data) {
            if (employee !is EmployeeUIModel) continue

            val id = employee.employee?.id ?: continue
            ids.add(id)
        }
        return ids
    }

    fun setShowKudos(showKudos: Boolean) {
        this.showKudos = showKudos
    }

    fun removeSelectedId(id: String?) {
        id ?: return

        selectedIds.remove(id)
        updateAllSelected()
    }

    fun setIsInSearch(isInSearch: Boolean) {
        this.isInSearch = isInSearch
    }

    /**
     * Writes headerLetter into the given models and replaces lstChars; with showIndex off it does
     * neither.
     */
    override fun onDataChangedBackground(list: List<EmployeeUIModel>) {
        if (!showIndex) {
            return
        }

        // While searching, the index is emptied and headers are left untouched.
        if (isInSearch) {
            lstChars = arrayListOf()
            return
        }

        val indexes = arrayListOf<IndexModel>()
        val index = LocalizeUtil.getAlphabeticIndex()

        // Only names starting with a letter go into the index, each under its list position.
        list.forEachIndexed { i, employee ->
            val c = if (!StringHelper.isEmpty(employee.employee.fullName)) employee.employee.fullName?.get(0) else null
            if (c != null && StringHelper.isLetter(c)) {
                index.addRecord(employee.employee.fullName, i)
            }
        }

        // Assumes the list is sorted in bucket order, so bucket sizes add up to each section's
        // first row. Example: A has 2 and B has 3, so A starts at 0 and B at 2, and position ends
        // at 5.
        var position = 0
        for (bucket in index) {
            if (bucket.size() == 0) {
                continue
            }

            indexes.add(IndexModel(position, bucket.label))
            list[position].headerLetter = bucket.label
            position += bucket.size()
        }

        // Rows past the lettered ones, such as rows 5 and 6 of a 7-row list, form the "#" section.
        if (position < list.size) {
            list[position].headerLetter = "#"
            indexes.add(IndexModel(position, "#"))
        }

        lstChars = indexes
    }

    fun getIndexChars(): MutableList<IndexModel> {
        return lstChars
    }

    fun setRecyclerView(recyclerView: RecyclerView?) {
        this.recyclerView = recyclerView
    }

    fun setSelectedIds(items: ArrayList<String>?) {
        items ?: return
        // Appends to the current selection without clearing it or redrawing rows.
        selectedIds.addAll(items)
    }

    fun setShowPositionAndLocation(showPositionAndLocation: Boolean) {
        this.showPositionAndLocation = showPositionAndLocation
    }

    fun setSingleSelectAction(selectAction: IAction1<in String>) {
        this.singleSelectAction = selectAction
    }

    fun setSelectAction(selectAction: IAction1<in ArrayList<String>>) {
        this.selectAction = selectAction
    }
}
