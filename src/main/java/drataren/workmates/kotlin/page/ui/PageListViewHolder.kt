/*
 * Binds one page row: the outer holder passes model.item.page to a nested PageListHolder, which
 * owns the row views. A null or unsynced item shows placeholder text and a loading image. A synced
 * item shows its name, its elapsed time and either its cover image or a fallback icon. A click
 * opens the last bound page in the in-app browser, but only when that page is synced and
 * ShareHelper.validClick passes.
 */
package drataren.workmates.kotlin.page.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import drataren.android.framework.common.RecyclerViewHolder
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.page.model.PageItem
import drataren.workmates.kotlin.page.model.PageUIModel
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.RatioImageView
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.ui.activity.InAppBrowserActivity
import drataren.workmates.shared.ui.view.LoadingLayout
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.UIHelper

class PageListViewHolder(itemView: View) : RecyclerViewHolder<PageUIModel>(itemView) {

    /**
     * Created once per view holder, so the view lookups and the click listener are set up once,
     * not on every bind.
     */
    private val holder = PageListHolder(itemView)

    override fun bindData(model: PageUIModel) {
        holder.bindData(model.item.page)
    }

    class PageListHolder(private val view: View) {
        /**
         * The last bound item, which the click listener reads, so the one listener set in init
         * follows the row through recycling.
         */
        private var model: PageItem? = null
        private val txtText = view.findViewById<TextView>(R.id.txtText)
        private val txtDate = view.findViewById<TextView>(R.id.txtDate)
        private val imgPage = view.findViewById<ImageView>(R.id.imgPage)
        private val imgImage = view.findViewById<RatioImageView>(R.id.imgImage)

        init {
            view.setOnClickListener {
                val page = model ?: return@setOnClickListener

                // Unsynced rows are placeholders, so clicks on them are ignored.
                if (!page.isSynced || !ShareHelper.validClick()) {
                    return@setOnClickListener
                }

                InAppBrowserActivity.startActivity(
                    view.context,
                    page.name,
                    page.pageUrl
                )
            }
        }

        fun bindData(item: PageItem?) {
            this.model = item

            // The row's visibility follows whether an item is present.
            ShareHelper.invisibleView(view, item != null)
            showLoading((item == null || !item.isSynced))

            if (item != null && item.isSynced) {
                txtText.text = item.name
                // Cleared first so a recycled row does not keep the previous page's cover while
                // the new one loads or when there is none.
                imgImage.setImageDrawable(null)

                val hasImage = !StringHelper.isEmpty(item.coverImageId)
                if (hasImage) {
                    val url = WebApiUrl.getCropResourceUrl(item.coverImageId, null)
                    ImageHelper.loadImageFromApi(
                        imgImage,
                        url,
                        null
                    )
                }

                // Exactly one of the cover image and the fallback icon is shown, picked by whether
                // coverImageId is empty.
                ShareHelper.invisibleView(imgImage, hasImage)
                ShareHelper.invisibleView(imgPage, !hasImage)

                // The published date is used when present; otherwise the creation date is used.
                txtDate.text = DateHelper.getElapsedTime(view.resources, item.publishedDate ?: item.createdOn)
            }
        }

        /**
         * True puts placeholder text of lengths 24 and 36 and a loading background in place; false
         * clears them. The animation runs only when the root view is a LoadingLayout.
         */
        private fun showLoading(value: Boolean) {
            if (value) {
                UIHelper.setLoadingText(txtText, 24)
                UIHelper.setLoadingText(txtDate, 36)
                imgImage.setImageResource(R.drawable.bg_loading_round_top_4)
            } else {
                imgImage.setImageResource(0)
                UIHelper.removeLoadingText(txtText)
                UIHelper.removeLoadingText(txtDate)
            }

            (view as? LoadingLayout)?.toggleAnimation(value)
        }
    }
}
