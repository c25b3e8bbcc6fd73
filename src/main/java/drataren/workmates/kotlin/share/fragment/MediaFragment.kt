/*
 * Shows the pictures of one channel widget as a three-column paged grid. The channel and widget
 * ids come from a DataParams in the arguments; these ids feed both the MediaAdapter and the
 * ChannelHelper.obsPicture stream. Pull-to-refresh is turned off, and a 1dp item decoration spaces
 * the cells.
 */
package drataren.workmates.kotlin.share.fragment

import android.view.View

import io.reactivex.Observable

import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.workmates.R
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.share.adapter.MediaAdapter
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.model.MediaItem
import drataren.workmates.shared.utilities.UIHelper

class MediaFragment : PagingListFragment<MediaItem, PagingViewHolder<MediaItem>>() {
    private var channelId: String? = null
    private var widgetId: String? = null

    override fun onInitArguments() {
        super.onInitArguments()

        // If the arguments hold no DataParams, both ids stay null, and the adapter and source are
        // built with null ids.
        val item = ActivityHelper.getSerializable<DataParams>(this.arguments)

        this.channelId = item?.channelId
        this.widgetId = item?.widgetId
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_media
    }

    override fun onAfterInitView(view: View) {
        super.onAfterInitView(view)

        // Disabling the layout means onSwipeRefresh is never triggered from a pull on this screen.
        this.swipeRefreshLayout?.isEnabled = false
        // Uses the same column count as the grid layout, so the spacing matches the three columns.
        this.recyclerView.addItemDecoration(UIHelper
            .createItemDecoration(getColumnSize(), UIHelper.convertDpToPx(view, 1), false))
    }

    override fun obsSource(): Observable<Collection<MediaItem>>? {
        return ChannelHelper.obsPicture(this.channelId, this.widgetId)
    }

    override fun createAdapter(): DetectRecyclerAdapter<MediaItem, PagingViewHolder<MediaItem>> {
        return MediaAdapter(this.channelId, this.widgetId)
    }

    override fun getColumnSize(): Int {
        // Read both by the PagingDataInfo layout and by the item decoration.
        return 3
    }
}
