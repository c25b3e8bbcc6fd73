/*
 * Binds one redeem transaction row. A gift card order takes precedence over a custom reward for
 * the title and the image. Exactly one of three image views is shown: the gift card image, the
 * cropped reward image, or the empty placeholder. The row also shows the total cost with a
 * singular or plural label, the quantity, a status badge whose text and background come as a pair
 * from WalletHelper, and the update date. A click reports the holder's current model to the shared
 * callback.
 */
package drataren.workmates.kotlin.wallet.ui

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.RadiusImageView
import drataren.workmates.kotlin.wallet.model.RedeemTransactionUIModel
import drataren.workmates.kotlin.wallet.store.WalletHelper
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.utilities.DateTimeHelper
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.UIHelper

class RedeemTransactionViewHolder(
    itemView: View,
    action: IAction1<in RedeemTransactionUIModel?>,
) : PagingViewHolder<RedeemTransactionUIModel>(itemView) {
    private val txtDate: TextView
    private val imgEmpty: ImageView
    private val txtStatus: TextView
    private val txtRedeem: TextView
    private val txtQuantity: TextView
    private val txtTotalCost: TextView
    private val imgReward: RadiusImageView
    private val imgGiftCard: RadiusImageView

    init {
        val resources = itemView.resources
        txtDate = itemView.findViewById<TextView>(R.id.txtDate)
        imgEmpty = itemView.findViewById<ImageView>(R.id.imgEmpty)
        txtStatus = itemView.findViewById<TextView>(R.id.txtStatus)
        txtRedeem = itemView.findViewById<TextView>(R.id.txtRedeem)
        txtQuantity = itemView.findViewById<TextView>(R.id.txtQuantity)
        txtTotalCost = itemView.findViewById<TextView>(R.id.txtTotalCost)
        imgReward = itemView.findViewById<RadiusImageView>(R.id.imgReward)
        imgGiftCard = itemView.findViewById<RadiusImageView>(R.id.imgGiftCard)

        // The 4 dp corner radius is set once here because it does not depend on the bound item,
        // and recycled holders keep it.
        val radius = UIHelper.convertDpToPx(resources, 4f)
        imgReward.setRadius(radius)
        imgGiftCard.setRadius(radius)

        // model is read when the click happens, so a recycled row reports the item it currently
        // shows.
        itemView.setOnClickListener { v: View? ->
            action.call(model)
        }
    }

    override fun bindData(model: RedeemTransactionUIModel) {
        val item = model.item
        val giftCardOrder = item.giftCardOrder
        val customReward = item.customReward
        
        val statusInfo = WalletHelper.getRedeemTransactionStatus(item.status)
        // Computed before the branches because the visibility rules below also depend on it.
        val isEmptyImageResource = StringHelper.isEmpty(customReward?.imageResourceId)
        // Clearing both images first keeps a recycled row from showing the previous item's picture
        // while the new one loads.
        imgReward.setImageDrawable(null)
        imgGiftCard.setImageDrawable(null)
        UIHelper.setVisibility(imgEmpty, false)
        if (giftCardOrder != null) {
            txtRedeem.text = String.format(
                itemView.context.getString(R.string.Gift_Card_name),
                giftCardOrder.brandName,
                item.points.toString(),
            )
            ImageHelper.loadImageFromApi(imgGiftCard, giftCardOrder.imageUrl, null)
        } else if (customReward != null) {
            txtRedeem.text = customReward.name
            if (!isEmptyImageResource) {
                val imageResourceId = customReward.imageResourceId
                val parametersCsv = customReward.imageResourceCropParametersCsv
                ImageHelper.loadImage(imgReward,
                    WebApiUrl.getCropResourceUrl(imageResourceId, parametersCsv))
            }
        }
        // Visibility rules: with a gift card order only imgGiftCard shows. Without one, imgEmpty
        // shows when the reward image id is empty, and imgReward shows otherwise. For example, a
        // custom reward with an image id shows only imgReward.
        UIHelper.setVisibility(imgGiftCard, giftCardOrder != null)
        UIHelper.setVisibility(imgEmpty, giftCardOrder == null && isEmptyImageResource)
        UIHelper.setVisibility(imgReward, giftCardOrder == null && !isEmptyImageResource)

        //Format Point
        val pluralStringId = if (ShareHelper.isPlural(item.points)) R.string.Total_Cost_pts
        else R.string.Total_Cost_pt
        val pureCost = LocalizeHelper.strFormat(itemView.context.getString(pluralStringId),
            item.points.toString())
        val formattedCost = SpannableStringBuilder()
        // The formatted result is written into formattedCost, which is then set as the text so any
        // spans survive.
        LocalizeHelper.format(pureCost, formattedCost, null)
        txtTotalCost.text = formattedCost

        //Format Quantity
        txtQuantity.text = item.quantity.toString()

        //Status
        txtStatus.setBackgroundResource(statusInfo.second)
        // statusInfo.first is the status string resource and statusInfo.second is the badge
        // background, both derived from item.status.
        txtStatus.text = itemView.resources.getString(statusInfo.first)

        //Update Time
        txtDate.text = DateTimeHelper.format(item.updatedOn, "MMM dd, yyyy")
    }
}
