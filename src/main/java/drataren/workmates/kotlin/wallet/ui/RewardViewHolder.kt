/*
 * Binds one RewardUIModel into a list row. The row is dimmed and shows a reason when the reward
 * cannot be redeemed, and tapping it opens RewardDetailActivity. The click handler reads whatever
 * model is bound at tap time and passes its id, points, stock and cost, with stock and cost
 * converted to Int.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.common.RecyclerViewHolder
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.RatioImageView
import drataren.workmates.kotlin.wallet.model.RewardUIModel
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.wallet.ui.RewardDetailActivity

class RewardViewHolder(itemView: View) : RecyclerViewHolder<RewardUIModel>(itemView)
{
    private val mainView: View = itemView.findViewById(R.id.mainView)
    private val txtName: TextView = itemView.findViewById(R.id.txtName)
    private val txtPoint: TextView = itemView.findViewById(R.id.txtPoint)
    private val txtMessage: TextView = itemView.findViewById(R.id.txtMessage)
    private val imgGiftBox: ImageView = itemView.findViewById(R.id.imgGiftBox)
    private val imgReward: RatioImageView = itemView.findViewById(R.id.imgReward)

    init
    {
        imgReward.setRadius(UIHelper.convertDpToPx(itemView.resources, 4F), 0F)
        itemView.setOnClickListener {
            // A tap that comes before any model has been bound does nothing.
            val model = model ?: return@setOnClickListener
            // A null stock becomes 0, and the double values are truncated by toInt. For example, a
            // stock of 2.9 is passed as 2.
            RewardDetailActivity.startActivity(it.context, model.item.id, model.points, (model.item.quantityInStock ?: 0.0).toInt(), model.item.cost.toInt(), model.item.unlimited)
        }
    }

    override fun bindData(model: RewardUIModel)
    {
        val requirePoints = model.item.cost.toInt()
        val availability = (model.item.quantityInStock ?: 0.0).toInt()

        val isEmpty = StringHelper.isEmpty(model.item.imageResourceId)
        // isGift is true when the reward is not redeemable. For example, points 30 and cost 50.0
        // give requirePoints 50, so isGift is true.
        val isGift = (model.points < requirePoints) || (!model.item.unlimited && availability < 1)

        txtName.text = model.item.name
        // Rows are recycled and an image loads only when a resource id exists, so the old image is
        // cleared first to avoid showing another reward's picture.
        imgReward.setImageDrawable(null)

        txtName.alpha = if (!isGift) 1.0f else 0.7f
        mainView.alpha = if (isGift) 0.7f else 1.0f

        ShareHelper.visibleView(txtMessage, isGift)

        // When a reward is both out of stock and too expensive, the out-of-stock text wins, which
        // is the same order the detail fragment uses.
        if (!model.item.unlimited && availability < 1)
        {
            txtMessage.text = itemView.resources.getString(R.string.temporary_out_of_stock)
        }
        else if (model.points < requirePoints)
        {
            txtMessage.text = itemView.resources.getString(R.string.not_enough_points)
        }

        if (!isEmpty)
        {
            val imageUrl = WebApiUrl.getCropResourceUrl(model.item.imageResourceId, model.item.imageResourceCropParametersCsv)
            ImageHelper.loadImageFromApi(imgReward, imageUrl, null)
        }

        UIHelper.setVisibility(imgGiftBox, isEmpty)
        // The cost is shown as a whole number through toLong. For example, 12.7 is shown as "12".
        txtPoint.text = String.format(itemView.context.getString(if (ShareHelper.isPlural(model.item.cost)) R.string.value_pts else R.string.value_pt), model.item.cost.toLong().toString())
    }
}
