/*
 * Header row for the page list whose sort control shows the Recently Updated label as its
 * date-sort text.
 */
package drataren.workmates.kotlin.page.ui

import android.view.View
import drataren.workmates.R
import drataren.workmates.kotlin.page.model.PageUIModel
import drataren.workmates.kotlin.share.holder.HeaderSortViewHolder

class PageHeaderSortViewHolder(itemView: View) : HeaderSortViewHolder<PageUIModel>(itemView) {

    override fun changeSortText(){
        sortHolder.changeSortDateText(itemView.context.getString(R.string.Recently_Updated))
    }
}
