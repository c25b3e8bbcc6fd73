/*
 * Provides a feed header row whose holder binds no data, so its layout is shown unchanged.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.View
import drataren.android.framework.common.PagingViewHolder
import drataren.workmates.kotlin.feed.model.FeedUIModel

internal class EmptyHeaderViewHolder(itemView: View) : PagingViewHolder<FeedUIModel>(itemView) {
    /**
     * Does nothing on purpose, so the row looks the same whatever model is passed.
     */
    override fun bindData(model: FeedUIModel) {}
}
