/*
 * Footer row for the paged redeem transaction list; its visibility comes from an observable
 * instead of the bound model.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.View
import io.reactivex.Observable
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.fragment.DataInfo
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.wallet.model.RedeemTransactionUIModel
import drataren.workmates.shared.ui.view.LoadingLayout

class RedeemTransFooterViewHolder(
        itemView: View,
        obsSource: Observable<Boolean>?
) : PagingViewHolder<RedeemTransactionUIModel>(itemView) {

    val dataInfo: DataInfo<Boolean> = object : DataInfo<Boolean>() {
        override fun source(): Observable<Boolean>? {
            return obsSource
        }

        // True shows the row and, for a LoadingLayout, starts its animation; false hides the row
        // and stops the animation.
        override fun onData(data: Boolean) {
            ShareHelper.visibleView(itemView, data)
            (itemView as? LoadingLayout)?.toggleAnimation(data)
        }
    }

    override fun bindData(model: RedeemTransactionUIModel) {
        // no UI.
    }
}
