/*
 * Shows a footer row whose loading indicator is driven by a Boolean stream handed in by the list
 * owner.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.View
import io.reactivex.Observable
import drataren.android.framework.fragment.DataInfo
import drataren.workmates.kotlin.share.helper.ShareHelper

class FooterViewHolder<T>(itemView: View,
                             obsSource : Observable<Boolean>?
) : EmptyViewHolder<T>(itemView) {

    //region dataInfo
    val dataInfo = object : DataInfo<Boolean>(){
        override fun source(): Observable<Boolean>? = obsSource
        // True shows the indicator and animates it; false hides it and stops the animation.
        override fun onData(data: Boolean) {
            ShareHelper.visibleView(loadingView, data)
            loadingView.toggleAnimation(data)
        }
    }
    //endregion
}
