/*
 * Shows up to five trending tags under a fixed header, which has the trending icon and no "more"
 * control, or an empty-state message when there are none. setChanel passes the channel to every
 * item view so their taps filter that channel. bindData fills the rows in list order.
 */
package drataren.workmates.kotlin.channel.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import drataren.workmates.R
import drataren.workmates.kotlin.channel.model.ChannelTagModel
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.HeaderWidgetView2
import drataren.workmates.shared.ui.view.EmptyWidgetView

class TrendingTopicWidgetView : FrameLayout {
    private val headerWidgetView: HeaderWidgetView2
    private val trendingView1: TrendingTopicWidgetItemView
    private val trendingView2: TrendingTopicWidgetItemView
    private val trendingView3: TrendingTopicWidgetItemView
    private val trendingView4: TrendingTopicWidgetItemView
    private val trendingView5: TrendingTopicWidgetItemView
    private val emptyView: EmptyWidgetView

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null): super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_trending_topic_widget, this)
        headerWidgetView = findViewById(R.id.headerWidgetView)
        trendingView1= findViewById(R.id.trendingView1)
        trendingView2= findViewById(R.id.trendingView2)
        trendingView3= findViewById(R.id.trendingView3)
        trendingView4= findViewById(R.id.trendingView4)
        trendingView5= findViewById(R.id.trendingView5)
        emptyView= findViewById(R.id.emptyView)

        // The header is configured once here; its title is never set by this class.
        headerWidgetView.showMore(false)
        headerWidgetView.setIcon(R.drawable.icn_trending_topic)
        emptyView.setTitle(context.getString(R.string.No_Trending_Topics))
        emptyView.setText(context.getString(R.string.trending_topic_empty))
    }

    fun setChanel(channelId: String?, isCompanyFeed: Boolean) {
        trendingView1.setChanel(channelId, isCompanyFeed)
        trendingView2.setChanel(channelId, isCompanyFeed)
        trendingView3.setChanel(channelId, isCompanyFeed)
        trendingView4.setChanel(channelId, isCompanyFeed)
        trendingView5.setChanel(channelId, isCompanyFeed)
    }

    /**
     * A null item leaves the view's old data in place but passes false for its visibility.
     */
    private fun bindItem(item: ChannelTagModel?, view: TrendingTopicWidgetItemView) {
        item?.let { view.bindData(item) }
        ShareHelper.visibleView(view, item != null)
    }

    /**
     * Only the first five entries are used, and any extra entries are ignored. For example, with
     * three tags, rows 1–3 are bound and visible, rows 4–5 are hidden, and the empty view is
     * hidden; an empty list hides all five rows and shows the empty view.
     */
    fun bindData(list: List<ChannelTagModel>) {
        val count = list.size
        ShareHelper.visibleView(emptyView, count == 0)
        bindItem(if (count > 0) list[0] else null, trendingView1)
        bindItem(if (count > 1) list[1] else null, trendingView2)
        bindItem(if (count > 2) list[2] else null, trendingView3)
        bindItem(if (count > 3) list[3] else null, trendingView4)
        bindItem(if (count > 4) list[4] else null, trendingView5)
    }

}
