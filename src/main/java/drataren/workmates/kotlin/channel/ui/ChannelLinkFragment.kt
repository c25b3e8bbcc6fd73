/*
 * Shows a channel's links as a list under a back header. The data comes from ChannelHelper.obsLink
 * for the channel and widget ids passed in the fragment arguments. onInitArguments must run before
 * obsSource so those ids are set, and both stay null when the arguments carry no DataParams.
 */
package drataren.workmates.kotlin.channel.ui

import android.view.View
import io.reactivex.Observable
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.workmates.R
import drataren.workmates.home.ui.BackHeaderView
import drataren.workmates.kotlin.channel.model.ChannelLinkItem
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.share.fragment.ListFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.shared.utilities.UIHelper

class ChannelLinkFragment : ListFragment<ChannelLinkItem, ChannelLinkViewHolder>() {
    private lateinit var backHeaderView: BackHeaderView

    private var title: String? = null
    private var widgetId: String? = null
    private var channelId: String? = null

    override fun onInitArguments() {
        super.onInitArguments()
        val parameter = ActivityHelper.getSerializable<DataParams>(arguments)
        title = parameter?.title
        channelId = parameter?.channelId
        widgetId = parameter?.widgetId
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_list_back
    }

    override fun onAfterInitView(view: View) {
        super.onAfterInitView(view)
        backHeaderView = view.findViewById(R.id.backHeaderView)
        // Pull-to-refresh is disabled for this screen.
        swipeRefreshLayout?.isEnabled = false
        // A missing title argument falls back to the localized links string.
        val title = title ?: getString(R.string.links)
        backHeaderView.setTitle(title)
        // Back delegates to closeAction and does nothing if it is null.
        backHeaderView.setBackAction { closeAction?.call() }
        // Items are spaced by a decoration sized from 8 dp converted to pixels.
        recyclerView.addItemDecoration(
            UIHelper.createItemDecoration(
                UIHelper.convertDpToPx(
                    view,
                    8
                )
            )
        )
    }

    override fun obsSource(): Observable<Collection<ChannelLinkItem>>? {
        return ChannelHelper.obsLink(channelId, widgetId)
    }

    override fun createAdapter(): DetectRecyclerAdapter<ChannelLinkItem, ChannelLinkViewHolder> {
        return ChannelLinkAdapter()
    }
}
