/*
 * A placeholder feed row whose bindData ignores the FeedUIModel, leaving the inflated layout
 * unchanged.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.View
import drataren.android.framework.common.PagingViewHolder
import drataren.workmates.kotlin.feed.model.FeedUIModel

class FeedEmptyViewHolder(itemView: View) : PagingViewHolder<FeedUIModel>(itemView) {
  override fun bindData(model: FeedUIModel) {
  }
}
