/*
 * Binds one ChannelUIModel into a recycled list cell that has two modes. An extra item is a "load
 * more" cell with a three-dot icon that opens ChannelActivity. A regular item shows the channel
 * name, tinted with the model's color or the theme's primary color, and a header image loaded from
 * a crop URL. A tinted placeholder stays visible until that image arrives or when there is no
 * image. Clicks read the holder's currently bound model. Because cells are reused, each bind sets
 * every visibility, tint and image it depends on.
 */
package drataren.workmates.kotlin.channel.ui

import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.common.RecyclerViewHolder
import drataren.workmates.R
import drataren.workmates.analytic.action.AnalyticAction
import drataren.workmates.analytic.model.AnalyticType
import drataren.workmates.group.business.GroupHelper
import drataren.workmates.group.ui.ChannelActivity
import drataren.workmates.group.ui.ChannelDetailActivity
import drataren.workmates.kotlin.channel.model.ChannelUIModel
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.localize.LocalizeUtil
import drataren.workmates.shared.ui.view.RoundRatioImageView
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.StringHelper

class ChannelViewHolder(itemView: View) : RecyclerViewHolder<ChannelUIModel>(itemView) {
    private val txtTitle: TextView
    private val imgGroup: ImageView
    private val emptyChannelView: View
    private val imgEmptyChannel: ImageView
    private val imgChannel: RoundRatioImageView

    init{
        txtTitle = itemView.findViewById(R.id.txtTitle);
        imgGroup = itemView.findViewById(R.id.imgGroup)
        emptyChannelView = itemView.findViewById(R.id.emptyChannelView)
        imgEmptyChannel = itemView.findViewById(R.id.imgEmptyChannel)

        imgChannel = itemView.findViewById(R.id.imgChannel)
        // The ratio is set once at construction, so every item bound to this holder shares it.
        imgChannel.setRatio(0.675f)
        itemView.setOnClickListener {
            // A click before any model is bound does nothing.
            val model = model ?: return@setOnClickListener

            //Load more button
            if (model.isExtra) {
                ChannelActivity.startActivity(itemView.context, false)
                return@setOnClickListener
            }

            //Channel Item
            AnalyticAction(AnalyticType.Channels, LocalizeUtil.localize.loadChannelDetailFromMyChannel()).start()
            // Regular channels log an analytic event first and then open the detail screen for the
            // channel id.
            ChannelDetailActivity.startActivity(it.context, model.channel.id)
        }
    }

    override fun bindData(model: ChannelUIModel){
        if(model.isExtra) {
            bindExtra(model)
            return
        }

        val channel = model.channel

        // isCompanyFeed decides which of imgGroup and imgEmptyChannel is visible; exactly one of
        // the two is shown.
        val isCompanyFeed = GroupHelper.isCompanyFeed(channel.id)
        val header = channel.header
        // An image is attempted only when both the resource id and the crop parameters are
        // non-empty. For example, a header with an id but an empty crop CSV takes the placeholder
        // path.
        val hasChannelImage = header != null
                && !StringHelper.isEmpty(header.headerResourceId)
                && !StringHelper.isEmpty(header.listResourceCropParametersCsv)

        val textColorPrimary: Int = ShareHelper.getColor(itemView.context, R.color.text_primary_color)
        val baseColor = model.color

        // A color on the model overrides the theme's colorPrimary for the icon tint and the
        // placeholder background.
        val primaryColor: Int = if (baseColor != null) GroupHelper.getColorHex(baseColor.color)
        else ShareHelper.getColor(itemView.context, R.color.colorPrimary)

        // Clears the bitmap so a recycled cell does not show the previous channel's image while
        // the new one loads.
        imgChannel.setImageBitmap(null)
        txtTitle.setTextColor(textColorPrimary)
        txtTitle.text = model.channel.name
        imgGroup.setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY)
        // Resets the icon and its MULTIPLY tint, because bindExtra swaps in the three-dot icon
        // with an SRC_IN tint on the same view.
        imgGroup.setImageResource(R.drawable.ic_company_feed_no_bg)
        imgGroup.visibility = if(isCompanyFeed) View.VISIBLE else View.GONE
        imgEmptyChannel.visibility = if(isCompanyFeed) View.GONE else View.VISIBLE

        // The placeholder is shown first and the load callback swaps it for the image. A null
        // bitmap leaves the placeholder in place.
        if(hasChannelImage){
            imgChannel.visibility = View.GONE
            emptyChannelView.visibility = View.VISIBLE
            GroupHelper.setAlphaBackground(emptyChannelView, primaryColor)
            imgEmptyChannel.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN)

            ImageHelper.loadImageFromApi(imgChannel, WebApiUrl.getCropResourceUrl(header?.headerResourceId
                            , header?.listResourceCropParametersCsv)) { _, bitmap ->
                imgChannel.visibility = if(bitmap != null) View.VISIBLE else View.GONE
                emptyChannelView.visibility = if(bitmap != null) View.GONE else View.VISIBLE
            }
        }else{
            // Without a usable header, the cell gets the same tinted placeholder and no load
            // starts.
            imgChannel.visibility = View.GONE
            emptyChannelView.visibility = View.VISIBLE
            GroupHelper.setAlphaBackground(emptyChannelView, primaryColor)
            imgEmptyChannel.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN)
        }

    }

    /**
     * Always uses the theme's primary color, whatever color the model has, and shows only the
     * title and the three-dot icon over the tinted background.
     */
    private fun bindExtra(model: ChannelUIModel){
        val primaryColor: Int = ShareHelper.getColor(itemView.context, R.color.colorPrimary)

        txtTitle.setTextColor(primaryColor)
        txtTitle.text = model.channel.name
        imgGroup.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN)
        imgGroup.setImageResource(R.drawable.ic_hor_three_dot)
        GroupHelper.setAlphaBackground(emptyChannelView, primaryColor)

        imgChannel.visibility = View.GONE
        imgGroup.visibility = View.VISIBLE
        txtTitle.visibility = View.VISIBLE
        imgEmptyChannel.visibility = View.GONE
        emptyChannelView.visibility = View.VISIBLE

    }
}
