/*
 * Shows a feed post that shares a page. The holder inflates a page card into the footer that
 * TextViewHolder provides and, on each bindData, fills it with the cover, title, reading time,
 * update date and author from the bound FeedUIModel. Tapping the card passes the current feed's
 * page id and title to FeedHelper.openPageDetail. employeeText replaces the header with a
 * localized "shared a page" line whose employee part is rendered by FeedHelper.employeeText with
 * employeeClick1.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import drataren.android.framework.function.IFunction1
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.page.store.PageHelper
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.ActionModel
import drataren.workmates.kotlin.share.model.LocalizeFunc
import drataren.workmates.kotlin.share.view.RatioImageView
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.UIHelper

class PageViewHolder(
    itemView: View,
    extra: ExtraFeedHolder,
    showDetail : Boolean
) : TextViewHolder(itemView,extra, showDetail) {

    private val imgEmpty: RatioImageView
    private val pageView: View
    private val imgCover: RatioImageView
    private val txtTitle: TextView
    private val txtSeePage: TextView

    private val txtUpdateOn: TextView
    private val txtReadTime: TextView
    private val txtPageAuthor: TextView
    /**
     * Shown only when the feed has no socialPageInfo, always in the opposite state to pageView.
     */
    private val pageEmptyView:View

    init {
        val context = itemView.context
        // Inflated with attachToRoot false so footerView supplies the layout params, then attached
        // explicitly with addView below.
        val pageItemView = LayoutInflater
            .from(context)
            .inflate(R.layout.view_feed_page, footerView, false)
        // A 4dp corner radius converted to pixels, passed as the first argument of setRadius with
        // 0 for the second on both images.
        val defaultRadius = UIHelper.convertDpToPx(itemView.resources, 4f)
        footerView.addView(pageItemView)

        imgEmpty = pageItemView.findViewById(R.id.imgEmpty)
        pageView = pageItemView.findViewById(R.id.pageView)
        imgCover = pageItemView.findViewById(R.id.imgCover)
        txtTitle = pageItemView.findViewById(R.id.txtTitle)
        txtSeePage = pageItemView.findViewById(R.id.txtSeePage)
        txtUpdateOn = pageItemView.findViewById(R.id.txtUpdateOn)
        txtReadTime = pageItemView.findViewById(R.id.txtReadTime)
        txtPageAuthor = pageItemView.findViewById(R.id.txtPageAuthor)
        pageEmptyView = pageItemView.findViewById(R.id.pageEmptyView)

        imgCover.setRadius(defaultRadius, 0f)
        imgEmpty.setRadius(defaultRadius, 0f)

        txtSeePage.text = PageHelper.seePageText(context)
        // The listener reads model when tapped, not when created, so a recycled holder opens the
        // page from its latest bindData.
        pageView.setOnClickListener {
            val feed = model?.feed
            val pageId = feed?.socialPageId
            val pageInfo = feed?.socialPageInfo
            // Without socialPageInfo the tap does nothing, even if socialPageId is set.
            if (pageInfo == null) {
                return@setOnClickListener
            }
            FeedHelper.openPageDetail(context, pageId, feed.title)
        }
    }

    override fun bindData(model: FeedUIModel) {
        super.bindData(model)

        val hasPage = model.feed.socialPageInfo != null
        val hasTitle = !StringHelper.isEmpty(model.feed.title)
        // A null pageAuthor shows the System_Admin string; the !! throws if getFullName returns
        // null for a known author.
        val pageAuthor = (if ((model.pageAuthor == null)) itemView.resources.getString(R.string.System_Admin)
        else EmployeeHelper.getFullName(itemView.context, model.pageAuthor))!!

        // A null socialPageInfo or a missing coverImageId counts as an empty cover, so no image is
        // requested and imgCover is hidden.
        val isCoverEmpty = StringHelper.isEmpty(model.feed.socialPageInfo?.coverImageId)
        val showImage = !isCoverEmpty

        // Clears the previous drawable first so a recycled holder never shows another post's cover
        // while the new one loads or when there is none.
        imgCover.setImageDrawable(null)
        txtTitle.text = model.feedTitle
        // A missing socialPageInfo or readingTime shows 0; any other value is formatted after
        // toInt.
        txtReadTime.text =  String.format(itemView.resources.getString(R.string.time_min_read), model.feed.socialPageInfo?.readingTime?.toInt() ?: 0)
        txtUpdateOn.text = String.format(itemView.resources.getString(R.string.Updated_on_time), DateHelper.getFullDateString(model.feed.socialPageInfo?.updatedOn))
        txtPageAuthor.text = PageHelper.pageByNameText(itemView.context, pageAuthor)
        if (!isCoverEmpty)
        {
            val url = WebApiUrl.getCropResourceUrl(model.feed.socialPageInfo?.coverImageId,null)
            ImageHelper.loadImageFromApi(imgCover, url,null)
        }

        ShareHelper.visibleView(pageView, hasPage)
        ShareHelper.visibleView(txtTitle, hasTitle)
        ShareHelper.visibleView(pageEmptyView, !hasPage)
        ShareHelper.visibleView(imgCover, showImage)
        // "See page" text appears only when pinCount is below 1, so a count of 0 shows it and 1 or
        // more hides it.
        ShareHelper.visibleView(txtSeePage, model.pinCount < 1)
    }

    override fun employeeText(model: FeedUIModel): CharSequence {
        val employeeFunc = LocalizeFunc()
        val context = itemView.context
        val builder = SpannableStringBuilder()

        val actionModel = LocalizeHelper.employeeAction(context, model.author)
        // A null result from sharedAPageText is replaced by an empty string below, which leaves
        // the returned builder empty.
        val string = PageHelper.sharedAPageText(context, actionModel, null)
        // Renders the employee part of the localized text as a clickable name
        employeeFunc.detail = IFunction1<ActionModel, CharSequence> { value ->
            FeedHelper.employeeText(context, value, employeeClick1) ?: ""
        }
        LocalizeHelper.format(string ?: "", builder, employeeFunc)
        return builder
    }
}
