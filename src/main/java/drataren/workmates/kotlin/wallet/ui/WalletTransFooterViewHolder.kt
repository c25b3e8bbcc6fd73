/*
 * Footer row for the wallet transaction list that shows or hides itself from a Boolean stream
 * instead of from bound item data. dataInfo exposes the stream given at construction. Each emitted
 * value sets the row's visibility and, when the row is a LoadingLayout, turns its animation on or
 * off to match.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.View

import io.reactivex.Observable

import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.fragment.DataInfo
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.wallet.model.WalletTransactionUIModel
import drataren.workmates.shared.ui.view.LoadingLayout

class WalletTransFooterViewHolder(
    itemView: View,
    obsSource: Observable<Boolean>?
) : PagingViewHolder<WalletTransactionUIModel>(itemView) {
    val dataInfo = object : DataInfo<Boolean>() {
        override fun source(): Observable<Boolean>? {
            return obsSource
        }

        override fun onData(data: Boolean) {
            ShareHelper.visibleView(itemView, data)
            if (itemView is LoadingLayout) {
                itemView.toggleAnimation(data)
            }
        }
    }

    override fun bindData(itemData: WalletTransactionUIModel) {

    }
}
