/*
 * Builds gift card cells from view_gift_card_item and hands each GiftCardViewHolder the same click
 * action.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.wallet.model.GiftCardUIModel
import drataren.workmates.wallet.model.RewardBrandUIModel

class GiftCardAdapter(action: IAction1<in RewardBrandUIModel>): DetectRecyclerAdapter<GiftCardUIModel, GiftCardViewHolder>() {

    /**
     * The constructor accepts a consumer of RewardBrandUIModel or of a supertype, such as the
     * nullable one GiftCardFragment passes. This unchecked cast stores it with the exact type
     * given to the holders.
     */
    val action: IAction1<RewardBrandUIModel> = action as IAction1<RewardBrandUIModel>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftCardViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_gift_card_item, parent, false)
        return GiftCardViewHolder(view, action)
    }

    override fun hasDetectChanged(): Boolean {
        return false
    }
}
