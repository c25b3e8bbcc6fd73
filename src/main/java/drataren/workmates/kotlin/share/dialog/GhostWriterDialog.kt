/*
 * A bottom dialog that lists GhostWriterModel rows. onAfterContentView builds the adapter, whose
 * row callback forwards the row's employee, or null when the row is null, to selectAction and then
 * dismisses. bindData goes through the adapter with safe calls, so it only has an effect once
 * onAfterContentView has run.
 */
package drataren.workmates.kotlin.share.dialog

import android.content.Context
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.model.GhostWriterModel
import drataren.workmates.kotlin.share.adapter.GhostWriterAdapter

class GhostWriterDialog(context: Context) : BottomDialog(context, R.layout.ghost_writer_dialog) {
    private var recyclerView: RecyclerView? = null
    private var adapter: GhostWriterAdapter? = null

    private var txtCancel: TextView? = null

    private var selectAction: IAction1<in Employee?>? = null

    override fun onAfterContentView() {
        super.onAfterContentView()

        txtCancel = findViewById(R.id.txtCancel)

        adapter = GhostWriterAdapter(object : IAction1<GhostWriterModel?> {
            override fun call(data: GhostWriterModel?) {
                val ghostWriter = data
                selectAction?.call(ghostWriter?.employee)
                dismiss()
            }
        })
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView?.adapter = adapter
        // With a cache size of zero, no off-screen row views are kept in the cache.
        recyclerView?.setItemViewCacheSize(0)
        recyclerView?.layoutManager = LinearLayoutManager(context)

        txtCancel?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * The `in` projection lets a callback that accepts a supertype of Employee be stored.
     */
    fun setSelectAction(action: IAction1<in Employee?>) {
        selectAction = action
    }

    /**
     * The selected id reaches the adapter before the list does.
     */
    fun bindData(selectedId: String?, list: List<GhostWriterModel>) {
        adapter?.setSelectedId(selectedId)
        adapter?.setDataSource(list)
    }
}
