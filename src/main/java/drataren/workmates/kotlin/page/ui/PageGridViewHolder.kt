/*
 * Binds one list row that shows two grid cells side by side, each filled with either a page card
 * or a category card. The outer holder clears both containers, inflates the matching layout into
 * each, and hands it to a short-lived PageGridHolder or CategoryGridHolder. Those inner holders
 * switch between a loading placeholder and real content depending on whether the item is synced,
 * and they set click listeners that open a browser or a category screen. Category icon and colour
 * overrides are stored on the row holder and passed down at bind time.
 */
package drataren.workmates.kotlin.page.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.common.RecyclerViewHolder
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.page.model.CatIconType
import drataren.workmates.kotlin.page.model.CategoryItem
import drataren.workmates.kotlin.page.model.PageItem
import drataren.workmates.kotlin.page.model.PageUIModel
import drataren.workmates.kotlin.page.store.PageHelper
import drataren.workmates.kotlin.share.activity.GeneralActivity
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParamType
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.view.RatioImageView
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.ui.activity.InAppBrowserActivity
import drataren.workmates.shared.ui.view.LoadingLayout
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.UIHelper

/**
 * Row holder whose cells are rebuilt on every bind, so no child views carry over from the
 * previously bound model.
 */
class PageGridViewHolder(itemView: View) : RecyclerViewHolder<PageUIModel>(itemView) {
    private val subView1 = itemView.findViewById<ViewGroup>(R.id.subView1)
    private val subView2 = itemView.findViewById<ViewGroup>(R.id.subView2)
    /**
     * Optional overrides for the category cells; when they are null, each cell uses the icon and
     * colour from its own CategoryItem.
     */
    private var catIcon: CatIconType?=null
    private var catColor: String?=null

    override fun bindData(model: PageUIModel) {
        // Clearing first is required because each bind inflates new children; otherwise recycled
        // rows would stack old cards under the new ones.
        subView1.removeAllViews()
        subView2.removeAllViews()

        val item1 = model.item
        val item2 = model.item1

        if(item1.page!=null){
            val view = LayoutInflater.from(subView1.context).inflate(R.layout.view_page_item, subView1)
            // inflate with a root attaches the layout and returns the root itself, so this holder
            // finds its views and sets its click listener on subView1.
            PageGridHolder(view).bindData(item1.page)
        }
        else{
            // Inflated with attachToRoot false and then added, so here the holder gets the card
            // view itself rather than the container.
            val view = LayoutInflater.from(subView1.context).inflate(R.layout.view_category_item, subView1, false)
            subView1.addView(view)
            val holder = CategoryGridHolder(view)
            // The overrides are copied at this point, so setCategoryInfo has to run before
            // bindData to affect these cells.
            holder.setCategoryInfo(catIcon, catColor)
            holder.bindData(item1.subcategory)
        }

        if(item2!=null && item2.page!=null){
            val view = LayoutInflater.from(subView1.context).inflate(R.layout.view_page_item, subView2)
            PageGridHolder(view).bindData(item2.page)
        }
        else{
            val view = LayoutInflater.from(subView1.context).inflate(R.layout.view_category_item, subView2, false)
            subView2.addView(view)
            val holder = CategoryGridHolder(view)
            holder.setCategoryInfo(catIcon, catColor)
            holder.bindData(item2?.subcategory)
        }
    }

    /**
     * Only stores the values; cells already bound keep their old overrides until the next
     * bindData.
     */
    fun setCategoryInfo(icon: CatIconType?, catColor: String?){
        this.catColor = catColor
        catIcon = icon
    }

    /**
     * Category card that opens a page list for that category when tapped.
     */
    class CategoryGridHolder(private val view: View){
        private val txtText:TextView = view.findViewById(R.id.txtText)
        private val txtRestriction:TextView = view.findViewById(R.id.txtRestriction)
        private val imgCategory:ImageView = view.findViewById(R.id.imgCategory)
        private val imgRestriction:ImageView = view.findViewById(R.id.imgRestriction)
        private val categoryView:CategoryPathView = view.findViewById(R.id.categoryView)

        private var model: CategoryItem? = null
        private var catIcon: CatIconType?=null
        private var catColor: String?=null

        init {
            view.setOnClickListener {
                // Taps count only for a synced model that passes ShareHelper.validClick, so
                // placeholders never navigate.
                if (model!=null && model!!.isSynced && ShareHelper.validClick()) {
                    val param = DataParams(DataParamType.PAGE).apply {
                        // The row-level overrides win over the model, e.g. catColor set to a
                        // non-null value replaces model.color in the screen parameters.
                        catIcon = this@CategoryGridHolder.catIcon ?: model!!.icon
                        color = this@CategoryGridHolder.catColor ?: model!!.color
                        categoryId = model!!.id
                        title = model!!.name
                    }
                    GeneralActivity.startActivity(view.context, param)
                }
            }
        }

        fun setCategoryInfo(icon: CatIconType?, catColor: String?){
            this.catColor = catColor
            catIcon = icon
        }

        fun bindData(model: CategoryItem?){
            this.model = model

            ShareHelper.invisibleView(view, model!=null)

            // Unsynced or missing items show the placeholder, and changeData runs only for synced
            // items, so content is never written over a loading card.
            showLoading(model==null || !model.isSynced)

            if(model!=null && model.isSynced)
                changeData(model)
        }

        private fun changeData(model: CategoryItem?){
            // The colour string comes from the override or the model; the colorPrimary resource is
            // passed as the fallback colour.
            val color = ShareHelper.parseColor(catColor ?: model!!.color, ShareHelper.getColor(view.context, R.color.colorPrimary))
            txtText.text = model!!.name

            ShareHelper.visibleView(imgCategory, model.icon != null)
            imgCategory.setImageResource(PageHelper.getCatIcon(model.icon))

            // The second argument is 3 when the category has sub-items and 0 otherwise.
            categoryView.setCategoryColor(color, if (model.hasSubItem) 3 else 0)

            // The restriction label and icon change together: everyone gets the world icon,
            // otherwise the people icon.
            txtRestriction.text = view.context.getString(if(model.isEveryOne) R.string.Everyone else R.string.Custom)
            imgRestriction.setImageResource(if(model.isEveryOne) R.drawable.ic_world else R.drawable.ic_people)
        }

        private fun showLoading(value: Boolean){
            if(value){
                val bgLoadingColor = ShareHelper.getColor(view.context, R.color.background_loading_color)

                // Clears the restriction icon so only the loading background drawable set below is
                // visible.
                imgRestriction.setImageResource(0)

                UIHelper.setLoadingText(txtText, 24)
                UIHelper.setLoadingText(txtRestriction, 12)
                ShareHelper.visibleView(imgCategory, false)
                imgRestriction.setBackgroundResource(R.drawable.bg_loading)

                // Color.argb(32, 0, 0, 0) is black at an alpha of 32 out of 255, about 12.5%
                // opacity.
                categoryView.setCategoryColor(bgLoadingColor, 0, Color.argb(32, 0, 0, 0))
            }
            else{
                UIHelper.removeLoadingText(txtText)
                imgRestriction.setBackgroundResource(0)

                ShareHelper.visibleView(imgCategory, true)

                UIHelper.removeLoadingText(txtRestriction)
            }
            (view as? LoadingLayout)?.toggleAnimation(value)
        }
    }

    class PageGridHolder(private val view: View){
        private val txtText:TextView = view.findViewById(R.id.txtText)
        private val txtDate:TextView = view.findViewById(R.id.txtDate)
        private val imgPage:ImageView = view.findViewById(R.id.imgPage)
        private val imgImage:RatioImageView = view.findViewById(R.id.imgImage)

        private var model: PageItem? = null
        init {
            // 4 dp is converted to pixels for the current screen density before it is passed as
            // the radius.
            imgImage.setRadius(UIHelper.convertDpToPx(view.resources, 4f),0f)

            view.setOnClickListener {
                // Opens the page URL in the in-app browser, titled with the page name, only for a
                // synced item.
                if (model!=null && model!!.isSynced && ShareHelper.validClick()) {
                    InAppBrowserActivity.startActivity(view.context, model!!.name, model!!.pageUrl)
                }
            }
        }

        fun bindData(item: PageItem?){
            this.model = item
            ShareHelper.invisibleView(view, item!=null)

            showLoading(item==null || !item.isSynced)

            if(item!=null && item.isSynced)
                changeData(item)
        }

        private fun changeData(model: PageItem?){
            txtText.text = model!!.name
            // Clears any previous drawable so a recycled card never shows another page's cover
            // while loading or when there is no cover.
            imgImage.setImageDrawable(null)
            var emptyImage = StringHelper.isEmpty(model.coverImageId)
            if(!emptyImage)
                ImageHelper.loadImageFromApi(imgImage, WebApiUrl.getCropResourceUrl(model.coverImageId, null), null)
            // The cover image and the fallback page icon are toggled with opposite flags.
            ShareHelper.invisibleView(imgImage, !emptyImage)
            ShareHelper.invisibleView(imgPage, emptyImage)

            // The published date is used when present; otherwise the elapsed time is based on the
            // creation date.
            txtDate.text = DateHelper.getElapsedTime(view.resources,model.publishedDate ?: model.createdOn)
        }

        private fun showLoading(value: Boolean){
            if(value){
                // One line is enough for the placeholder bar, while real titles reserve two lines.
                txtText.minLines = 1
                UIHelper.setLoadingText(txtText, 24)
                UIHelper.setLoadingText(txtDate, 36)

                imgImage.setImageResource(R.drawable.bg_loading_round_top_4)

            }
            else{
                txtText.minLines = 2
                imgImage.setImageResource(0)

                UIHelper.removeLoadingText(txtText)
                UIHelper.removeLoadingText(txtDate)

            }
            (view as? LoadingLayout)?.toggleAnimation(value)
        }
    }
}
