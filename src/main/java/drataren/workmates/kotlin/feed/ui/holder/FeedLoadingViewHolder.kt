/*
 * Shows a loading row whose animation starts whenever any item is bound to it.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.View

class FeedLoadingViewHolder<T>(itemView: View) : EmptyViewHolder<T>(itemView){

    override fun bindData(model: T) {
        loadingView.toggleAnimation(true)
    }
}
