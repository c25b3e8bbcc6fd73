/*
 * Builds the rows of the redeem transaction list: each row is inflated from the item layout and
 * wrapped in a RedeemTransactionViewHolder, and every holder shares the one click callback given
 * to the adapter.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.android.framework.common.PagingDetectAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.wallet.model.RedeemTransactionUIModel

class RedeemTransactionAdapter(action: IAction1<in RedeemTransactionUIModel?>) :
    PagingDetectAdapter<RedeemTransactionUIModel,
            PagingViewHolder<RedeemTransactionUIModel>>() {
    private val action: IAction1<RedeemTransactionUIModel?>

    init {
        // An unchecked cast drops the in-projection so the callback can be stored as a plain field
        // and handed unchanged to every holder created in onCreateHolder.
        this.action = action as IAction1<RedeemTransactionUIModel?>
    }

    override fun onCreateHolder(
        parent: ViewGroup,
        viewType: Int,
    ): PagingViewHolder<RedeemTransactionUIModel> {

        val layoutInflater = LayoutInflater.from(parent.context)
        val root = layoutInflater.inflate(R.layout.view_redeem_trans_item,
            parent,
            false)

        return RedeemTransactionViewHolder(root, action)
    }
}
