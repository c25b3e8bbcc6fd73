/*
 * A paging-list footer driven by a Boolean stream instead of by bound models. dataInfo exposes
 * obsSource as its source, and each emitted value toggles the footer's visibility.
 */
package drataren.workmates.kotlin.share.holder

import android.view.View

import io.reactivex.Observable

import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.fragment.DataInfo
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.ui.view.LoadingLayout

class FooterViewHolder<M>(itemView: View, obsSource: Observable<Boolean>?) : PagingViewHolder<M>(itemView) {
    val dataInfo: DataInfo<Boolean> = object : DataInfo<Boolean>() {
        override fun onData(data: Boolean) {
            ShareHelper.visibleView(itemView, data)
            // Only a LoadingLayout root has an animation to toggle; other views change only their
            // visibility.
            if (itemView is LoadingLayout)
                itemView.toggleAnimation(data)
        }
        override fun source(): Observable<Boolean>? = obsSource
    }
    override fun bindData(model: M) {
        //not implement
    }
}
