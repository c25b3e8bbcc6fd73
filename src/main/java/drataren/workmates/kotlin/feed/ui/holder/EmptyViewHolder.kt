/*
 * A holder that finds its loadingView once at construction and ignores the bound model, so the row
 * shows only its layout.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.View
import drataren.android.framework.common.PagingViewHolder
import drataren.workmates.R
import drataren.workmates.shared.ui.view.LoadingLayout

open class EmptyViewHolder<T>(itemView: View) : PagingViewHolder<T>(itemView) {
  val loadingView: LoadingLayout = itemView.findViewById(R.id.loadingView)

  override fun bindData(model: T) {
  }
}
