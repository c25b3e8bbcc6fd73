/*
 * A base row for models that carry a sort header. Binding and the view and sort actions are
 * delegated to a SortViewHolder built on the same itemView. Subclasses customise the row through
 * changeSortText.
 */
package drataren.workmates.kotlin.share.holder

import android.view.View

import drataren.android.framework.common.RecyclerViewHolder
import drataren.android.framework.function.IAction1
import drataren.workmates.kotlin.share.model.IHeaderSort
import drataren.workmates.kotlin.share.model.SortModel

open class HeaderSortViewHolder<T : IHeaderSort>(itemView: View) : RecyclerViewHolder<T>(itemView) {

    protected val sortHolder = SortViewHolder(itemView)

    override fun bindData(model: T) {
        sortHolder.bindData(model.header)
        // Runs after sortHolder binds, so overrides see the header already applied.
        changeSortText()
    }

    protected open fun changeSortText() {
        //nothing
    }

    fun setViewAction(action: IAction1<in SortModel>?) {
        sortHolder.setViewAction(action)
    }

    fun setSortAction(action: IAction1<in SortModel>?) {
        sortHolder.setSortAction(action)
    }
}
