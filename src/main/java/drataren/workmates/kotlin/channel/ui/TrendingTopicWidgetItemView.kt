/*
 * Shows one trending hashtag with its post count. Tapping it opens a feed filtered by that tag,
 * for the channel and company-feed flag given through setChanel.
 */
package drataren.workmates.kotlin.channel.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import drataren.workmates.R
import drataren.workmates.kotlin.channel.model.ChannelTagModel
import drataren.workmates.kotlin.feed.store.FeedHelper

class TrendingTopicWidgetItemView : FrameLayout {
    private val txtTag: TextView
    private var tagName: String? = null
    private var channelId: String? = null
    private var isCompanyFeed = false

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null): super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_trending_topic_widget_item, this)
        txtTag= findViewById(R.id.txtTag)

        this.setOnClickListener {
            // Taps before bindData are ignored, because there is no tag to filter by.
            if (tagName == null) return@setOnClickListener

            // The filter text has no space, for example "#design".
            FeedHelper.openFilterFeed(context ,null, channelId, isCompanyFeed, "#" + tagName)
        }
    }

    fun setChanel(channelId: String?, isCompanyFeed: Boolean) {
        this.channelId = channelId
        this.isCompanyFeed = isCompanyFeed
    }

    fun bindData(item: ChannelTagModel) {
        tagName = item.name
        // For a tag named design with 12 posts, this shows "# design (12)".
        txtTag.text = "# " + item.name + " (" + item.numberOfPosts + ")"
    }
}
