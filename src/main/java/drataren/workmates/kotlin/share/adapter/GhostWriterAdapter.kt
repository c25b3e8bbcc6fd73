/*
 * Lists ghost-writer choices in a RecyclerView. Every row holder gets the same selectAction, and
 * the row whose employee id equals the stored selectedId is marked as selected.
 */
package drataren.workmates.kotlin.share.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.GhostWriterModel
import drataren.workmates.kotlin.share.holder.GhostWriterHolder

class GhostWriterAdapter(private val selectAction: IAction1<GhostWriterModel?>?) : DetectRecyclerAdapter<GhostWriterModel, GhostWriterHolder>() {
    private var selectedId: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GhostWriterHolder {
        return GhostWriterHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.view_ghost_writer_item,
                parent, false), selectAction)
    }

    override fun onBindViewHolder(holder: GhostWriterHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // A null selectedId also matches rows whose employee or employee id is null.
        holder.showSelected(this.selectedId == getItem(position)?.employee?.id)
    }

    /**
     * Only stores the id; rows show the change when they are next bound.
     */
    fun setSelectedId(selectedId: String?) {
        this.selectedId = selectedId
    }
}
