/*
 * Binds one list row whose page model carries a subcategory. The adapter gives the outer holder an
 * icon and color through setCategoryInfo, and each bindData pushes them into the inner
 * CategoryListHolder before binding the subcategory item. The inner holder shows a loading
 * placeholder until the item is synced. After that it fills in the name, the restriction text and
 * the icon, and draws a folder shape with a page stack when the item has sub items. Tapping a
 * synced row opens GeneralActivity with PAGE params for that category.
 */
package drataren.workmates.kotlin.page.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.common.RecyclerViewHolder
import drataren.workmates.R
import drataren.workmates.kotlin.page.model.CatIconType
import drataren.workmates.kotlin.page.model.CategoryItem
import drataren.workmates.kotlin.page.model.PageUIModel
import drataren.workmates.kotlin.page.store.PageHelper
import drataren.workmates.kotlin.share.activity.GeneralActivity
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParamType
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.shared.ui.view.LoadingLayout
import drataren.workmates.shared.utilities.UIHelper

class CategoryListViewHolder(itemView: View) : RecyclerViewHolder<PageUIModel>(itemView) {
    /**
     * The inner holder owns all view lookups and the click listener; the outer class only forwards
     * data to it.
     */
    private val holder = CategoryListHolder(itemView)
    private var catIcon: CatIconType? = null
    private var catColor: String? = null

    class CategoryListHolder(private val view: View) {

        private val txtText = view.findViewById<TextView>(R.id.txtText)
        private val imgCategory = view.findViewById<ImageView>(R.id.imgCategory)
        private val txtRestriction = view.findViewById<TextView>(R.id.txtRestriction)
        private val imgRestriction = view.findViewById<ImageView>(R.id.imgRestriction)
        private val categoryView = view.findViewById<CategoryPathView>(R.id.categoryView)

        private var model: CategoryItem? = null
        private var catIcon: CatIconType? = null
        private var catColor: String? = null

        /**
         * The listener is set once per view and reads whatever model was bound last, so it follows
         * rebinding without being reattached.
         */
        init {
            view.setOnClickListener {
                val obj = model ?: return@setOnClickListener

                // Taps are ignored while the item is unsynced or when ShareHelper.validClick
                // returns false.
                if (obj.isSynced && ShareHelper.validClick()) {
                    val params = DataParams(DataParamType.PAGE)
                    // The icon and color passed in take priority here; the item's own values are
                    // used only when none were set.
                    params.catIcon = catIcon ?: obj.icon
                    params.color = catColor ?: obj.color
                    params.categoryId = obj.id
                    params.title = obj.name

                    GeneralActivity.startActivity(view.context, params)
                }

            }
        }

        fun bindData(item: CategoryItem?) {
            model = item
            ShareHelper.invisibleView(view, item != null)
            // Loading stays on for a null item as well as an unsynced one, so only a synced item
            // gets real content.
            showLoading(!(item != null && item.isSynced))

            if (item != null && item.isSynced) {
                val restrictionText = view.context.getString(if (item.isEveryOne) R.string.Everyone else R.string.Custom)
                // Here the item's own color takes priority over the color passed in, the opposite
                // order from the click handler; the primary color is the fallback given to
                // parseColor.
                val color = ShareHelper.parseColor(item.color ?: catColor, ShareHelper.getColor(view.context, R.color.colorPrimary))

                txtText.text = item.name
                txtRestriction.text = restrictionText

                ShareHelper.visibleView(imgCategory, item.icon != null)
                imgCategory.setImageResource(PageHelper.getCatIcon(item.icon))

                // A value of 3 draws all three page sheets in CategoryPathView, and 0 draws the
                // folder body alone.
                categoryView.setCategoryColor(color, if (item.hasSubItem) 3 else 0)
                imgRestriction.setImageResource(if (item.isEveryOne) R.drawable.ic_world else R.drawable.ic_people)
            }
        }

        /**
         * When on, this clears the restriction icon, swaps both texts for placeholders of 24 and
         * 12, and tints the folder in the loading color with an overlay of alpha 32. When off, it
         * only removes the placeholders and backgrounds and leaves bindData to refill the content.
         */
        private fun showLoading(value: Boolean) {
            if (value) {
                val color = ShareHelper.getColor(view.context, R.color.background_loading_color)
                imgRestriction.setImageResource(0)
                UIHelper.setLoadingText(txtText, 24)
                UIHelper.setLoadingText(txtRestriction, 12)
                ShareHelper.visibleView(imgCategory, false)
                imgRestriction.setBackgroundResource(R.drawable.bg_loading)
                categoryView.setCategoryColor(color, 0, Color.argb(32, 0, 0, 0))
            } else {
                UIHelper.removeLoadingText(txtText)
                imgRestriction.setBackgroundResource(0)
                UIHelper.removeLoadingText(txtRestriction)
                ShareHelper.visibleView(imgCategory, true)
            }

            (view as? LoadingLayout)?.toggleAnimation(value)
        }

        fun setCategoryInfo(catIcon: CatIconType?, catColor: String?) {
            this.catIcon = catIcon
            this.catColor = catColor
        }
    }

    /**
     * The info is pushed again on every bind because setCategoryInfo on the outer holder can
     * change it after construction.
     */
    override fun bindData(model: PageUIModel) {
        holder.setCategoryInfo(catIcon, catColor)
        holder.bindData(model.item.subcategory)
    }

    fun setCategoryInfo(catIcon: CatIconType?, catColor: String?) {
        this.catIcon = catIcon
        this.catColor = catColor
    }
}
