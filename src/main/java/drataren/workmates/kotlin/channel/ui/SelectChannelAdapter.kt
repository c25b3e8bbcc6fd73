/*
 * Paging adapter for channel rows on the selection screen, keeping one selected channel id and the
 * holder last seen showing it. A row tap stores the tapped channel's id, redraws the tapped and
 * the previously tracked holder unless select-file mode is on, then hands the model to
 * selectAction. onBindHolder reapplies selection, description and select-file state on every bind,
 * so recycled holders reflect the current id.
 */
package drataren.workmates.kotlin.channel.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.android.framework.common.PagingDetectAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IAction2
import drataren.workmates.R
import drataren.workmates.kotlin.channel.model.ChannelUIModel

class SelectChannelAdapter(
    private var selectedId: String?,
    private var isEveryone: Boolean?,
    private val selectAction: IAction1<in ChannelUIModel?>
) : PagingDetectAdapter<ChannelUIModel, PagingViewHolder<ChannelUIModel>>() {
    /**
     * When true, row taps skip redrawing the selection marks, and each bound row is told to show
     * its select-file state.
     */
    private var isSelectFile = false

    /**
     * Holder last marked as selected, either by a tap or by a bind whose showSelected returned
     * true.
     */
    private var selectHolder: SelectChannelViewHolder? = null
    override fun onCreateHolder(
        parent: ViewGroup,
        viewType: Int
    ): PagingViewHolder<ChannelUIModel> {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.channel_posting_item_view, parent, false)
        val action = object : IAction2<SelectChannelViewHolder?, ChannelUIModel?> {
            override fun call(holder: SelectChannelViewHolder?, model: ChannelUIModel?) {
                // A null model or channel clears the selection to null.
                selectedId = model?.channel?.id
                // Refresh both the newly and the previously selected rows
                if (!isSelectFile) {
                    holder?.showSelected(selectedId)
                    // Redrawing the old holder with the new id lets it drop its mark; it runs
                    // before selectHolder is reassigned.
                    selectHolder?.showSelected(selectedId)
                }
                selectHolder = holder
                selectAction.call(model)
            }
        }
        return SelectChannelViewHolder(view, action)
    }

    override fun onBindHolder(holder: PagingViewHolder<ChannelUIModel>, position: Int) {
        super.onBindHolder(holder, position)
        if (holder is SelectChannelViewHolder) {
            // showSelected returns whether this row matches selectedId, and a matching row becomes
            // the tracked holder.
            val showSelected = holder.showSelected(selectedId)
            holder.showDescription(isEveryone)
            holder.showSelectFile(isSelectFile)
            if (showSelected) selectHolder = holder
        }
    }

    /**
     * Affects only rows bound or tapped after the call; nothing here triggers a rebind.
     */
    fun setSelectFile(value: Boolean) {
        isSelectFile = value
    }
}
