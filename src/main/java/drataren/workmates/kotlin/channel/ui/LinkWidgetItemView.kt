/*
 * Renders one row of a link widget: an optional title, the URL text, and either a thumbnail loaded
 * from the item's resourceId or a default icon. bindData records the URL, and the click listener
 * passes that URL to ShareHelper.processURL. showBorder toggles a bottom divider independently of
 * the bound data.
 */
package drataren.workmates.kotlin.channel.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import drataren.workmates.R
import drataren.workmates.kotlin.channel.model.ChannelLinkItem
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.RadiusImageView
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper

class LinkWidgetItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val imgIcon : ImageView
    private val txtText : TextView
    private val imgLink : RadiusImageView
    private val txtLink : TextView
    private val contentView : View
    /**
     * Captured at bind time and read by the click listener; it is null until bindData runs.
     */
    private var url : String? = null;

    init {
        LayoutInflater.from(context).inflate(R.layout.view_link_widget_item, this)
        imgIcon = findViewById(R.id.imgIcon)
        imgLink = findViewById(R.id.imgLink)
        txtText = findViewById(R.id.txtText)
        txtLink = findViewById(R.id.txtLink)

        // Converting 4dp to pixels keeps the corner radius the same physical size on every screen
        // density.
        imgLink.setRadius(UIHelper.convertDpToPx(resources, 4f));

        contentView = findViewById(R.id.contentView)

        setOnClickListener{
            ShareHelper.processURL(context, url, true, true)
        }
    }

    fun showBorder(value: Boolean){
        // Resource 0 removes the background entirely.
        contentView.setBackgroundResource (if (value) R.drawable.gray_border_bottom else 0)
    }

    fun bindData(item: ChannelLinkItem){
        url = item.url
        // Clears any earlier thumbnail so a rebound view does not show a stale image. When
        // resourceId is null it stays cleared and hidden.
        imgLink.setImageDrawable(null)

        txtLink.text = item.url
        txtText.text = item.title
        // Exactly one of the thumbnail and the default icon is visible, depending on whether
        // resourceId is present.
        ShareHelper.visibleView(imgLink, item.resourceId != null)
        ShareHelper.visibleView(imgIcon, item.resourceId == null)
        // The title row is hidden when the title is empty, but the URL text is always set.
        ShareHelper.visibleView(txtText, !StringHelper.isEmpty(item.title))

        item.resourceId?.apply {
            ImageHelper.loadImageFromApi(imgLink, WebApiUrl.getResourceUrl(this), null)
        }
    }
}
