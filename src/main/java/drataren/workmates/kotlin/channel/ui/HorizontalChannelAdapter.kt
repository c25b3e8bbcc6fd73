package drataren.workmates.kotlin.channel.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.workmates.R
import drataren.workmates.kotlin.channel.model.ChannelUIModel

/**
 * The horizontal row of channel cards above the feed, ending with the "more channels" card.
 */
class HorizontalChannelAdapter : DetectRecyclerAdapter<ChannelUIModel, ChannelViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        return ChannelViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.view_channel_item, parent, false)
        )
    }
}
