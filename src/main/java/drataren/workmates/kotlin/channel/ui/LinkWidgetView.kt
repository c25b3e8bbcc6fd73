/*
 * Displays a card with up to five links from a channel widget under a header with a title and an
 * icon. bindData fills the five fixed row views in order and hides any that have no link. Tapping
 * the card opens GeneralActivity with CHANNEL_LINK params. Those params carry the bound widget's
 * title and the widgetId and channelId, which callers set separately through the property and
 * setChannelId. They are read only at click time, so they must be set before a tap to reach the
 * next screen.
 */
package drataren.workmates.kotlin.channel.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import drataren.workmates.R
import drataren.workmates.kotlin.channel.model.ChannelLinkItem
import drataren.workmates.kotlin.channel.model.ChannelWidgetItem
import drataren.workmates.kotlin.page.store.PageHelper
import drataren.workmates.kotlin.share.activity.GeneralActivity
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParamType
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.view.HeaderWidgetView2

class LinkWidgetView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val headerWidgetView : HeaderWidgetView2
    private val linkView1 : LinkWidgetItemView
    private val linkView2 : LinkWidgetItemView
    private val linkView3 : LinkWidgetItemView
    private val linkView4 : LinkWidgetItemView
    private val linkView5 : LinkWidgetItemView

    /**
     * Kept only so the click handler can pass the widget's title; it is null until bindData runs.
     */
    private var model : ChannelWidgetItem? = null;
    var widgetId : String? = null;
    private var channelId : String? = null;

    init{
        LayoutInflater.from(context).inflate(R.layout.view_link_widget, this)

        headerWidgetView = findViewById(R.id.headerWidgetView)
        linkView1 = findViewById(R.id.linkView1)
        linkView2 = findViewById(R.id.linkView2)
        linkView3 = findViewById(R.id.linkView3)
        linkView4 = findViewById(R.id.linkView4)
        linkView5 = findViewById(R.id.linkView5)

        setOnClickListener {
            val params = DataParams(DataParamType.CHANNEL_LINK);
            params.title = model?.title
            params.widgetId = widgetId
            params.channelId = channelId
            GeneralActivity.startActivity(context, params);
        }
    }

    /**
     * A null item hides the row without rebinding it, so the hidden view keeps its old data; the
     * border is still updated.
     */
    private fun bindItem(item: ChannelLinkItem?, view: LinkWidgetItemView, showBorder: Boolean){
        item?.let {
            view.bindData(it)
        }
        view.showBorder(showBorder)
        ShareHelper.visibleView(view, item != null)
    }

    fun setChannelId(channelId: String?) {
        this.channelId = channelId
    }

    fun bindData(item: ChannelWidgetItem){
        model = item
        // When links is null the method returns after storing the model, and the header and rows
        // keep whatever the previous binding showed.
        val links = item.links ?: return;
        val listItem = ShareHelper.getListWithMaxSize(links, 5)
        val count = listItem.size
        // Falls back to the R.string.links text when the widget has no title.
        val title = item.title ?: context.getString(R.string.links)

        headerWidgetView.setTitle(title)
        headerWidgetView.setIcon(PageHelper.getCatIcon(item.icon))

        // A row gets a bottom border only when another row follows it. For example, with count 3,
        // rows 1 and 2 are bordered, row 3 is not, and rows 4 and 5 are hidden.
        bindItem(if(count > 0) listItem[0] else null, linkView1, count > 1)
        bindItem(if(count > 1) listItem[1] else null, linkView2, count > 2)
        bindItem(if(count > 2) listItem[2] else null, linkView3, count > 3)
        bindItem(if(count > 3) listItem[3] else null, linkView4, count > 4)
        // The fifth row never gets a border, because no further row exists.
        bindItem(if(count > 4) listItem[4] else null, linkView5, false)
    }

}
