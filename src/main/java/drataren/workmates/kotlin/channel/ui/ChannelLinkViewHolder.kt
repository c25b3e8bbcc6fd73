/*
 * Binds each channel link item into its row by passing the model straight to the
 * LinkWidgetItemView found under R.id.linkView.
 */
package drataren.workmates.kotlin.channel.ui

import android.view.View
import drataren.android.framework.common.RecyclerViewHolder
import drataren.workmates.R
import drataren.workmates.kotlin.channel.model.ChannelLinkItem

class ChannelLinkViewHolder(view: View): RecyclerViewHolder<ChannelLinkItem>(view) {
    private val linkView: LinkWidgetItemView = view.findViewById(R.id.linkView)

    override fun bindData(model: ChannelLinkItem) {
        linkView.bindData(model)
    }
}
