/*
 * Displays a channel text widget: a header with the item's title and category icon above its
 * description text. Tapping the header opens GeneralActivity with CHANNEL_TEXT parameters that
 * carry widgetId, channelId and title. These are read at tap time, so setChannelId, widgetId and
 * bindData must be set before a tap, or nulls are passed.
 */
package drataren.workmates.kotlin.channel.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import drataren.workmates.R
import drataren.workmates.kotlin.channel.model.ChannelWidgetItem
import drataren.workmates.kotlin.page.store.PageHelper
import drataren.workmates.kotlin.share.activity.GeneralActivity
import drataren.workmates.kotlin.share.model.DataParamType
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.view.HeaderWidgetView2

class TextWidgetView : FrameLayout {
    private val headerWidgetView: HeaderWidgetView2
    private val txtText: TextView
    private var title: String? = null
    private var channelId: String? = null
    var widgetId: String? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null): super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_text_widget, this)
        headerWidgetView = findViewById(R.id.headerWidgetView)
        txtText= findViewById(R.id.txtText)

        // The params are built inside the listener, so later changes to widgetId, channelId or
        // title are still picked up.
        headerWidgetView.setOnClickListener {
            val params = DataParams(DataParamType.CHANNEL_TEXT)
            params.widgetId = widgetId
            params.channelId = channelId
            params.title = title
            GeneralActivity.startActivity(context, params)
        }
    }

    fun setChannelId(channelId: String?) {
        this.channelId = channelId
    }

    fun bindData(item: ChannelWidgetItem) {
        // The title is kept so the header click can pass it on.
        title = item.title
        txtText.text = item.description
        headerWidgetView.setTitle(item.title)
        headerWidgetView.setIcon(PageHelper.getCatIcon(item.icon))
    }
}
