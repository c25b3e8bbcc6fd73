/*
 * Shows one gift card in a recycler list as a rounded image that is dimmed, with a
 * not-enough-points label, when the user's points fall short of the card's minimum price. Tapping
 * the row passes a RewardBrandUIModel, built from the bound model, to the action given to the
 * constructor.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.View
import android.widget.TextView
import drataren.android.framework.common.RecyclerViewHolder
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.RatioImageView
import drataren.workmates.kotlin.wallet.model.GiftCardUIModel
import drataren.workmates.kotlin.wallet.store.WalletHelper
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.wallet.model.RewardBrandUIModel

class GiftCardViewHolder(itemView: View, action: IAction1<in RewardBrandUIModel>) : RecyclerViewHolder<GiftCardUIModel>(itemView)
{
    private val imgGiftCard = itemView.findViewById<RatioImageView>(R.id.imgGiftCard)
    private val txtNotEnoughPoint = itemView.findViewById<TextView>(R.id.txtNotEnoughPoint)

    private var isAvailable: Boolean = false

    init
    {
        // Set corner
        val radius = UIHelper.convertDpToPx(itemView.resources, 4f)
        // The 4dp corner radius is converted to pixels once per holder, not on every bind.
        imgGiftCard.setRadius(radius, radius)
        imgGiftCard.setScaleWidth(0.65f)
        itemView.setOnClickListener { v ->

            val data = model ?: return@setOnClickListener
            action.call(RewardBrandUIModel(WalletHelper.getRewardBrand(data.item), data.points))
        }
    }

    override fun bindData(model: GiftCardUIModel)
    {
        // Clears the recycled holder's old picture so it does not show while the new one loads.
        imgGiftCard.setImageDrawable(null)
        // For example, 200 points against a minPrice of 250 is unavailable, so the alpha becomes
        // 0.7 and the label is shown.
        isAvailable = model.points >= model.minPrice

        // check availability
        imgGiftCard.alpha = if(isAvailable) 1f else 0.7f
        ShareHelper.visibleView(txtNotEnoughPoint, !isAvailable)

        ImageHelper.loadImageFromApi(imgGiftCard, model.item.imageUrl, null)
    }
}
