/*
 * Adapter for announcement rows that inflates one layout for every view type and treats items as
 * pairs (0-1, 2-3, ...), handing each holder its partner item so it can set the shared bundle
 * margin.
 */
package drataren.workmates.kotlin.feed.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.android.framework.common.PagingDetectAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.workmates.R
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.ui.holder.AnnouncementFeedViewHolder

class AnnouncementFeedAdapter :
    PagingDetectAdapter<FeedUIModel, PagingViewHolder<FeedUIModel>>() {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): PagingViewHolder<FeedUIModel> {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.view_announce_feed_item, parent, false)
        return AnnouncementFeedViewHolder(layout)
    }

    override fun onBindHolder(holder: PagingViewHolder<FeedUIModel>, position: Int) {
        super.onBindHolder(holder, position)
        // The safe cast makes any other holder type skip the margin step.
        val announceHolder = holder as? AnnouncementFeedViewHolder
        // Odd positions pair with the one before, even with the one after: position 3 gives 2,
        // position 4 gives 5.
        val bundlePosition = if (position % 2 == 1) position - 1 else position + 1

        announceHolder?.addBundleMargin(getItem(bundlePosition))
    }
}
