/*
 * Picks one of four row layouts for each PageUIModel and gives each holder, at creation, the
 * callbacks or category info it needs. getItemViewType maps a header to -1, a model not shown as a
 * list to 0, a list model with a subcategory to 1, and anything else to 2. onCreateViewHolder
 * inflates the matching holder. Type 0, and any other unmatched value, falls to the grid holder.
 */
package drataren.workmates.kotlin.page.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.common.RecyclerViewHolder
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.page.model.CatIconType
import drataren.workmates.kotlin.page.model.CategoryItem
import drataren.workmates.kotlin.page.model.PageUIModel
import drataren.workmates.kotlin.share.model.SortModel

/**
 * The icon and color are fixed for the adapter's lifetime and are copied into every category and
 * grid holder.
 */
class PageAdapter(private val catIcon: CatIconType?, private val catColor: String?) : DetectRecyclerAdapter<PageUIModel, RecyclerViewHolder<PageUIModel>>() {
    private var viewAction: IAction1<in SortModel>? = null
    private var sortAction: IAction1<in SortModel>? = null

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)

        return when {
            // The header test runs first, so a header row is never treated as a grid or list item,
            // whatever showAsList holds.
            item?.header != null -> -1
            item != null && !item.showAsList -> 0
            // A null item matches none of the tests above and becomes type 2, a plain page row.
            item?.item?.subcategory != null -> 1
            else -> 2
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder<PageUIModel> {
        return when (viewType) {
            -1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_sort_item, parent, false)
                val holder = PageHeaderSortViewHolder(view)
                // Actions are copied only when a holder is created, so setViewAction and
                // setSortAction must run before the first header is inflated for it to receive
                // them.
                holder.setViewAction(viewAction)
                holder.setSortAction(sortAction)
                holder
            }
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_list_category_item, parent, false)
                val holder = CategoryListViewHolder(view)
                holder.setCategoryInfo(catIcon, catColor)

                holder
            }
            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_list_page_item, parent, false)
                PageListViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_sub_cat_grid_item, parent, false)
                val holder = PageGridViewHolder(view)
                holder.setCategoryInfo(catIcon, catColor)

                holder
            }
        }
    }

    fun setViewAction(action: IAction1<in SortModel>) {
        viewAction = action
    }

    fun setSortAction(action: IAction1<in SortModel>) {
        sortAction = action
    }
}
