/*
 * Lists channel files with sort header rows mixed in. getItemViewType marks any item that has a
 * header as -1 and every other item as 0. onCreateViewHolder then builds either a
 * HeaderSortViewHolder with the view and sort callbacks, or a ChannelFileViewHolder with the
 * selection flag, channel id and select callback. These values are handed to each holder when it
 * is created. Set them before the list first creates holders, because holders that already exist
 * keep the old values.
 */
package drataren.workmates.kotlin.channel.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.common.RecyclerViewHolder
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IAction2
import drataren.workmates.R
import drataren.workmates.kotlin.channel.model.ChannelFileItem
import drataren.workmates.kotlin.channel.model.ChannelFileUIModel
import drataren.workmates.kotlin.share.holder.HeaderSortViewHolder
import drataren.workmates.kotlin.share.model.SortModel

class ChannelFileAdapter(private val channelId: String?) : DetectRecyclerAdapter<ChannelFileUIModel, RecyclerViewHolder<ChannelFileUIModel>>() {
    private var isSelect: Boolean = false
    private var viewAction: IAction1<in SortModel>? = null
    private var sortAction: IAction1<in SortModel>? = null
    private var selectAction: IAction2<in Boolean, in ChannelFileItem?>? = null

    /**
     * For example, a model at position 0 whose header is non-null gives -1 and gets the sort
     * header layout. A model with a null header gives 0 and gets a file row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (getItem(position)?.header != null) -1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder<ChannelFileUIModel> {
        return when (viewType) {
            -1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_sort_item, parent, false)
                val holder = HeaderSortViewHolder<ChannelFileUIModel>(view)
                holder.setViewAction(viewAction)
                holder.setSortAction(sortAction)
                holder
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_file_item, parent, false)
                // isSelect is passed by value here. Later setSelection calls reach only file rows
                // created after the call.
                ChannelFileViewHolder(view, isSelect, channelId, selectAction)
            }
        }
    }

    /**
     * This does not notify the adapter, so rows already on screen are not rebound.
     */
    fun setSelection(isSelect: Boolean) {
        this.isSelect = isSelect
    }

    fun setViewAction(action: IAction1<in SortModel>) {
        this.viewAction = action
    }

    fun setSortAction(action: IAction1<in SortModel>) {
        this.sortAction = action
    }

    fun setSelectAction(action: IAction2<in Boolean, in ChannelFileItem?>) {
        this.selectAction = action
    }
}
