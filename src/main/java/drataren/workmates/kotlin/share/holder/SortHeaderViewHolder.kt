/*
 * Binds a header row by passing the model's header sort settings to a SortViewHolder built over
 * the same item view.
 */
package drataren.workmates.kotlin.share.holder

import android.view.View
import drataren.android.framework.common.RecyclerViewHolder
import drataren.workmates.kotlin.share.model.ISortModel

class SortHeaderViewHolder<M : ISortModel>(itemView: View) : RecyclerViewHolder<M>(itemView) {
    val sortHolder = SortViewHolder(itemView)

    override fun bindData(model: M) {
        sortHolder.bindData(model.header)
    }
}
