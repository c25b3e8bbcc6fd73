/*
 * Renders one announcement entry of a paged feed list. bindData first calls showLoading to switch
 * the row between placeholder and real content, then fills the cover image, the title or
 * mention-linked content text, the mandatory-read badge and the draft/scheduled label from a
 * FeedUIModel. The click handlers set up in init read the holder's model at tap time, so they act
 * on whatever bindData last received. A row tap opens either a feed detail screen or a bundle
 * list, depending on weather-alert and bundle state. addBundleMargin sets the card's top margin by
 * comparing a given model with the bound one.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.feed.model.ContentType
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.feed.ui.activity.BundleFeedActivity
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.view.RatioImageView
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity
import drataren.workmates.home.ui.WidgetProfileView
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.ui.view.LoadingLayout
import drataren.workmates.shared.utilities.HtmlHelper
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.timeline.ui.list.PostActionDialog

class AnnouncementFeedViewHolder(itemView: View) : PagingViewHolder<FeedUIModel>(itemView) {
    private val mainView: View = itemView.findViewById(R.id.mainView)
    private val bundleView: View = itemView.findViewById(R.id.bundleView)
    private val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
    private val txtStatus: TextView = itemView.findViewById(R.id.txtStatus)
    private val imgAction: ImageView = itemView.findViewById(R.id.imgAction)
    private val imgHeader: RatioImageView = itemView.findViewById(R.id.imgHeader)
    private val txtMandatory: TextView = itemView.findViewById(R.id.txtMandatory)
    private val profileView: WidgetProfileView = itemView.findViewById(R.id.profileView)

    /**
     * Click handler passed to buildContentSpan for mentions. It opens the detail screen only for a
     * non-null, active employee, so tapping a mention of an inactive or unresolved employee does
     * nothing.
     */
    private val employeeClick = object : IAction1<Employee?> {
        override fun call(item: Employee?) {
            if (item?.isActive == true) {
                PeopleDetailActivity.startActivity(itemView.context, item.id)
            }
        }
    }
    /**
     * Resolved once per holder and reused to highlight search matches in both the title and the
     * content text.
     */
    private val searchColor = ContextCompat.getColor(itemView.context, R.color.text_search_bg_color)

    init {
        imgHeader.setRadius(UIHelper.convertDpToPx(itemView.resources, 4f), 0f)

        // The bundle strip passes false, so the weather-alert branch of onItemViewClick is skipped
        // and a weather alert with bundles still opens the bundle list.
        bundleView.setOnClickListener {
            onItemViewClick(false)
        }

        itemView.setOnClickListener {
            onItemViewClick(true)
        }

        // The menu is configured against the model bound at tap time, with publish enabled and
        // favorite, translate and reschedule turned off.
        imgAction.setOnClickListener {
            val menuDialog = PostActionDialog(itemView.context)
            menuDialog.showPublish(true)
            menuDialog.showFavorite(false)
            menuDialog.showTranslate(false)
            menuDialog.showReschedule(false)
            menuDialog.updateMenuAction(model)
            menuDialog.show()
        }
    }

    override fun bindData(model: FeedUIModel) {
        // An empty model leaves the placeholder in place and skips all other binding.
        showLoading(model.isEmpty)
        if (model.isEmpty) {
            return
        }

        val enableBundle = FeedHelper.hasBundle(model)
        val enableWeatherAlert = FeedHelper.isWeatherAlert(model.feed)
        // A server cover id takes priority; without one, the image is still enabled when a local
        // crop path exists.
        val enableImage = if (!StringHelper.isEmpty(model.feed.coverImageId)) true else {
            val path = model.feed.localCreateInfo?.coverImage?.cropPath
            if (StringHelper.isEmpty(path)) false else true
        }
        val isRequired = model.feed.contentType == ContentType.MandatoryReadPost
        val margin = if (enableBundle) UIHelper.convertDpToPx(itemView, 12) else 0
        // True for every non-mandatory post as well, so those get the blue check pairing, though
        // their badge is hidden at the end of bindData.
        val isAcknowledged = if (isRequired && !model.feed.isAcknowledged) false else true
        val backgroundRes = if (enableBundle) R.drawable.bg_bundle_white else R.drawable.bg_round_white

        val pairRes = if (isAcknowledged) Pair(R.color.blue_color, R.drawable.text_check_icon_20)
        else Pair(R.color.mandatory_color, R.drawable.text_eye_icon_20)

        // The action icon is always hidden when the bundle strip is shown; otherwise FeedHelper
        // decides.
        val showAction = if (enableBundle) {
            false
        } else {
            FeedHelper.enableFeedAction(model)
        }

        // Any non-draft feed gets the Scheduled label, which is visible only while the feed is
        // unpublished.
        val textStatus = if (model.feed.isDraft()) R.string.Draft else R.string.Scheduled

        profileView.bindData(model, false)

        if (enableImage) {
            // Clears the previous drawable before the asynchronous load, so a recycled row does
            // not keep showing another feed's cover while the new one loads.
            imgHeader.setImageDrawable(null)
            if(!StringHelper.isEmpty(model.feed.coverImageId)) {
                val headerUrl = WebApiUrl.getCropResourceUrl(model.feed.coverImageId, model.feed.coverResourceCropParametersCsv)
                ImageHelper.loadImageFromApi(imgHeader, headerUrl, null)
            } else {
                val path = model.feed.localCreateInfo?.coverImage?.cropPath
                ImageHelper.loadImageFromFile(imgHeader, path, null)
            }
        } else {
            imgHeader.setImageResource(if (enableWeatherAlert) R.drawable.bg_weather_alert else R.drawable.announcement_empty)
        }

        mainView.setPadding(0, margin, 0, 0)
        mainView.setBackgroundResource(backgroundRes)
        txtStatus.text = itemView.context.getString(textStatus)

        // Without a title, the content with HTML tags stripped is shown instead, with mentions
        // turned into clickable spans.
        if (StringHelper.isEmpty(model.feed.title)) {
            val contentText = if (StringHelper.isEmpty(model.feedContent)) null else HtmlHelper.removeHtmlTags(model.feedContent)
            var mentionList = FeedHelper.extractMentions(contentText)
            val mentions = model.feed.mentions
            // Copies employee objects from the feed's stored mentions onto the extracted ones by
            // matching employeeId. An extracted mention with no match keeps its employee unset,
            // and employeeClick then ignores it.
            if (mentionList != null && mentions != null) {
                for (item in mentionList) {
                    for (mention in mentions) {
                        if (item.employeeId == mention.employeeId) {
                            item.employee = mention.employee
                        }
                    }
                }
            }
            txtTitle.text = FeedHelper.buildContentSpan(itemView.context, mentionList, contentText, model.search, searchColor, employeeClick)

        } else {
            txtTitle.text = createTitleText(model.feedTitle, model.search)
        }

        txtMandatory.backgroundTintList = ContextCompat.getColorStateList(itemView.context, pairRes.first)
        txtMandatory.text = itemView.context.getString(if (isAcknowledged) R.string.acknowledged else R.string.Mandatory_Read)
        txtMandatory.setCompoundDrawablesWithIntrinsicBounds(pairRes.second, 0, 0, 0)

        ShareHelper.visibleView(imgAction, showAction)
        ShareHelper.visibleView(bundleView, enableBundle)
        ShareHelper.visibleView(txtMandatory, isRequired)
        // Unsynced feeds get a disabled card.
        ShareHelper.enableView(mainView, model.feed.isSynced)
        ShareHelper.visibleView(txtStatus, !model.feed.isPublished)
    }

    private fun onItemViewClick(isMain: Boolean) {
        // Does nothing with no bound model or when ShareHelper.validClick rejects the tap.
        val feedModel = model ?: return
        if (!ShareHelper.validClick()) {
            return
        }

        val bundleIds: ArrayList<String>? = FeedHelper.getBundleIds(feedModel.feed)
        val enableWeatherAlert = FeedHelper.isWeatherAlert(feedModel.feed)

        // Only a main-row tap on a weather alert opens detail with the extra false flag. For
        // example, a non-alert feed with showBundle set and two bundle ids opens the bundle list,
        // while one without bundle ids falls through to the plain detail screen.
        if (isMain && enableWeatherAlert) {
            FeedHelper.openFeedDetail(itemView.context, model, false)
        } else if (feedModel.showBundle && !bundleIds.isNullOrEmpty()) {
            val params = DataParams()
            params.bundleIds = bundleIds
            params.channelId = feedModel.feed.groupId
            params.title = ShareHelper.getString(itemView, R.string.Alert_Announcements)
            BundleFeedActivity.startActivity(itemView.context, params)
        } else {
            FeedHelper.openFeedDetail(itemView.context, feedModel)
        }
    }

    /**
     * Returns null for an empty title; otherwise returns a spannable with search-match highlight
     * spans added.
     */
    private fun createTitleText(title: String?, search: String?): CharSequence? {
        if (StringHelper.isEmpty(title)) {
            return null
        }

        val titleText = SpannableStringBuilder(title)
        ShareHelper.buildSearchSpan(titleText, search, searchColor)
        return titleText
    }

    /**
     * In placeholder mode the padding is reset and the status, bundle strip and badge are hidden.
     * Leaving that mode re-shows the status and badge but not the bundle strip, so bindData must
     * follow and set the final visibility of each.
     */
    fun showLoading(enable: Boolean) {
        if (enable) {
            mainView.setPadding(0, 0, 0, 0)
            UIHelper.setLoadingText(txtTitle, 20)
            ShareHelper.visibleView(txtStatus, false)
            ShareHelper.visibleView(bundleView, false)
            ShareHelper.visibleView(txtMandatory, false)

            imgHeader.setImageResource(R.drawable.bg_loading_round_top_4)
        } else {
            // Resource id 0 clears the loading placeholder before bindData sets the real image.
            imgHeader.setImageResource(0)
            UIHelper.removeLoadingText(txtTitle)
            ShareHelper.visibleView(txtStatus, true)
            ShareHelper.visibleView(txtMandatory, true)
        }

        profileView.showLoading(enable)
        ShareHelper.visibleView(imgAction, !enable)
        (itemView as? LoadingLayout)?.toggleAnimation(enable)
    }

    /**
     * The margin is 16 dp only when md has bundles and the bound model does not. With no bound
     * model, currentHasBundle is true, so the result is 4 dp. Nothing changes when mainView's
     * layout params are not margin params.
     */
    fun addBundleMargin(md: FeedUIModel?) {
        val hasBundle = md != null && md.hasBundles()
        val currentHasBundle = model == null || model!!.hasBundles()
        val isDiff = hasBundle && !currentHasBundle
        val params = mainView.layoutParams as? ViewGroup.MarginLayoutParams
        params?.topMargin = UIHelper.convertDpToPx(itemView, if (isDiff) 16 else 4)
    }
}
