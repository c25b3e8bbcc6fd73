/*
 * Only inflates view_channel_link_item into a ChannelLinkViewHolder for every view type; binding
 * is left to DetectRecyclerAdapter and the holder.
 */
package drataren.workmates.kotlin.channel.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.workmates.R
import drataren.workmates.kotlin.channel.model.ChannelLinkItem

/**
 * The full list of a link widget's links, one LinkWidgetItemView a row.
 */
class ChannelLinkAdapter : DetectRecyclerAdapter<ChannelLinkItem, ChannelLinkViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelLinkViewHolder {
        return ChannelLinkViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.view_channel_link_item, parent, false)
        )
    }
}
