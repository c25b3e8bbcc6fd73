/*
 * Binds one channel row in a channel picker list and reports taps to the action given to the
 * constructor, passing this holder and its current model. bindData sets the title and the group
 * color tint, and chooses between a cropped header image loaded from the API and a tinted
 * placeholder. showSelected, showSelectFile and showDescription then adjust the check marks, the
 * forward arrow and the description row. They read the model stored by bindData, so the owner
 * should call them after binding. A later call can override an earlier one's visibility for the
 * same icons.
 */
package drataren.workmates.kotlin.channel.ui

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import kotlin.math.roundToInt
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.function.IAction2
import drataren.workmates.R
import drataren.workmates.group.business.GroupHelper
import drataren.workmates.kotlin.channel.model.ChannelUIModel
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.StringHelper

class SelectChannelViewHolder(itemView: View, action: IAction2<in SelectChannelViewHolder, in ChannelUIModel?>)
    : PagingViewHolder<ChannelUIModel>(itemView) {
    /**
     * Stores the listener as a plain IAction2 through an unchecked cast, so the click handler can
     * pass the holder and a nullable model.
     */
    private val action: IAction2<SelectChannelViewHolder, ChannelUIModel?> = action as IAction2<SelectChannelViewHolder, ChannelUIModel?>
    private val txtDesc: TextView = itemView.findViewById(R.id.txtDesc)
    private val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
    private val descView: View = itemView.findViewById(R.id.descView)
    private val placeHolderGroup: View = itemView.findViewById(R.id.placeHolderGroup)
    private val imgDesc: ImageView = itemView.findViewById(R.id.imgDesc)
    private val imgGroup: ImageView = itemView.findViewById(R.id.imgGroup)
    private val imgChannel: ImageView = itemView.findViewById(R.id.imgChannel)
    private val imgChecked: ImageView = itemView.findViewById(R.id.imgChecked)
    private val imgForward: ImageView = itemView.findViewById(R.id.imgForward)
    private val imgUnChecked: ImageView = itemView.findViewById(R.id.imgUnChecked)
    private val imgEmptyGroup: ImageView = itemView.findViewById(R.id.imgEmptyGroup)

    init {
        // The model is read when the tap happens, not when the listener is set, so a tap reports
        // the most recently bound model, or null if nothing was bound yet.
        itemView.setOnClickListener { this@SelectChannelViewHolder.action.call(this@SelectChannelViewHolder, model) }
    }

    override fun bindData(model: ChannelUIModel) {
        val resourceId = model.channel.header?.headerResourceId
        val isCompanyFeed = GroupHelper.isCompanyFeed(model.channel.id)
        // Although named colorHex, this is an int color: the group's color string goes through
        // GroupHelper.getColorHex (an empty string if that string is null), and without a group
        // color the app's primary color is used.
        val colorHex = if (model.groupColor != null ) {
            GroupHelper.getColorHex(model.groupColor?.color ?: "")
        } else {
            ShareHelper.getColor(itemView.context, R.color.colorPrimary)
        }

        val paramsImage = model.channel.header?.listResourceCropParametersCsv
        // Both the resource id and the crop parameters must be non-empty to build a crop URL; if
        // either is missing, the placeholder is used instead.
        val hasImage = !StringHelper.isEmpty(resourceId) && !StringHelper.isEmpty(paramsImage)

        // Holders are reused, so the previous channel's bitmap is cleared before the new image
        // loads.
        imgGroup.setImageBitmap(null)
        txtTitle.text = model.channel.name
        imgChannel.setColorFilter(colorHex, PorterDuff.Mode.MULTIPLY)

        ShareHelper.visibleView(imgGroup, hasImage)
        ShareHelper.visibleView(imgChannel, isCompanyFeed)
        ShareHelper.visibleView(imgEmptyGroup, !isCompanyFeed)
        ShareHelper.visibleView(placeHolderGroup, !hasImage)
        // The forward arrow follows the same company-feed test as imgChannel.
        ShareHelper.visibleView(imgForward, GroupHelper.isCompanyFeed(model.channel.id))

        // For an opaque color (alpha 255), the placeholder tint gets alpha 128, because 255 * 0.5
        // = 127.5 rounds up.
        if (hasImage) {
            ImageHelper.loadImageFromApi(imgGroup, WebApiUrl.getCropResourceUrl(resourceId, paramsImage), null)
        } else {
            // Placeholder background tinted with the group color at half alpha
            placeHolderGroup.background?.setColorFilter(Color.argb((Color.alpha(colorHex) * 0.5f).roundToInt(), Color.red(colorHex), Color.green(colorHex), Color.blue(colorHex)), PorterDuff.Mode.MULTIPLY)
            // SRC_IN makes the empty-group icon's shape take the full, unhalved group color.
            imgEmptyGroup.setColorFilter(colorHex, PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * A null selectedId matches only when the bound channel id resolves to null, for example when
     * no model is bound yet; the checked and unchecked icons are always set to opposite states.
     */
    fun showSelected(selectedId: String?): Boolean {
        val isMatch = selectedId == model?.channel?.id
        ShareHelper.visibleView(imgUnChecked, !isMatch)
        ShareHelper.visibleView(imgChecked, isMatch)
        return isMatch
    }

    fun showSelectFile(value: Boolean) {
        // Passing false changes nothing, so it does not undo a previous true call.
        if (!value) return

        // Forces the forward arrow on and both check marks off, which overrides whatever
        // showSelected set.
        ShareHelper.visibleView(imgForward, true)
        ShareHelper.visibleView(imgChecked, false)
        ShareHelper.visibleView(imgUnChecked, false)
    }

    fun showDescription(isEveryOne: Boolean?) {
        val isCompanyFeed = GroupHelper.isCompanyFeed(model?.channel?.id)
        // For the company feed with no audience value, the row is shown as unselected.
        if (isCompanyFeed && isEveryOne == null) {
            this.showSelected(null)
        }

        // The description row is visible only for the company feed with a known audience, but its
        // icon and text are set in every case: true gives the world icon and "Everyone", while
        // false or null gives the people icon and "Custom".
        ShareHelper.visibleView(descView, isCompanyFeed && isEveryOne != null)
        imgDesc.setImageResource(if (isEveryOne == true) R.drawable.ic_world else R.drawable.ic_people)
        txtDesc.text = itemView.resources.getString(if (isEveryOne == true) R.string.Everyone else R.string.Custom)
    }
}
