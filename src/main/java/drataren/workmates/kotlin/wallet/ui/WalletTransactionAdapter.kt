/*
 * Supplies rows for a paging list of WalletTransactionUIModel items: onCreateHolder, the hook of
 * the PagingDetectAdapter base, inflates the row layout and wraps it in a
 * WalletTransactionViewHolder.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.android.framework.common.PagingDetectAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.workmates.R
import drataren.workmates.kotlin.wallet.model.WalletTransactionUIModel

/**
 * Wallet transaction rows; the loading footer comes from setFooterHolder.
 */
class WalletTransactionAdapter : PagingDetectAdapter<WalletTransactionUIModel, PagingViewHolder<WalletTransactionUIModel>>() {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): PagingViewHolder<WalletTransactionUIModel> {
        // The parent gives the layout parameters; attachToRoot stays false because RecyclerView
        // adds the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_wallet_trans_item, parent, false)
        return WalletTransactionViewHolder(view)
    }
}
