/*
 * Renders an announcement feed item, either as a compact card in a list or, when showDetail is
 * true, as a full detail view with acknowledgement and signature sections. The constructor
 * inflates the announcement layout into the inherited footerView. In detail mode it also appends a
 * detail layout and a web view for the content. In list mode it may instead create an attachment
 * holder. bindData derives read, mandatory, advocacy and pinned flags from the FeedUIModel and
 * uses them to choose colours, texts and the cover image, and to set the visibility of every
 * section. The owner can supply the scroll-arrow callback through setScrollAction.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import android.text.SpannableStringBuilder

import androidx.core.content.ContextCompat

import drataren.android.framework.function.IAction0
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.auth.store.AuthStore
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.model.ContentType
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.RatioImageView
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.ui.view.SignatureView
import drataren.workmates.shared.ui.view.TranslationView
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.business.SocialItemHelper
import drataren.workmates.social.ui.SignatureActivity

/**
 * Class that display an announcement feed
 */
class AnnouncementViewHolder (itemView: View, extra: ExtraFeedHolder, showDetail: Boolean):
    FeedHtmlViewHolder(itemView, extra, showDetail) {
    /**
     * Set only through setScrollAction; while it is null, tapping imgScroll does nothing.
     */
    private var scrollAction: IAction0? = null
    private val imgCover: RatioImageView
    private val txtTitle: TextView
    private val imgScroll: ImageView
    private val txtDetail: TextView
    private val txtContent: TextView
    private val bundleView: View
    private val contentView: ViewGroup
    private val txtMandatory: TextView
    private val separatorView: View
    private val acknowledgeView: ViewGroup
    /**
     * Used only in list mode, as the container for the SubAttachmentHolder when extra reports an
     * attachment.
     */
    private var announceMoreView: ViewGroup?
    private val announceTranslateView: TranslationView
    /**
     * Created only in detail mode and passed to bindContent, so list-mode binds pass null here.
     */
    private var wvView: WebView? = null
    /**
     * This field and the ones below come from the detail layout and are assigned only when
     * showDetail is true; elsewhere they stay null, which is why bindData reaches them through
     * safe calls.
     */
    private var txtConfirm: TextView? = null
    private var txtSignature: TextView? = null
    private var imgSignature: ImageView? = null
    private var signatureView: SignatureView? = null
    private var signImageView: RatioImageView? = null
    private var confirmSignView: View? = null
    private var txtSignatureTime: TextView? = null
    private var txtUserSignature: TextView? = null
    private var txtAcknowledgeTime: TextView? = null
    private var acknowledgeInfoView: ViewGroup? = null
    private var signatureContentView: ViewGroup? = null

    init {
        val context = itemView.context
        // Inflated without attaching and then inserted at index 0, so the announcement block sits
        // before any views footerView already holds, while the detail layout below is appended at
        // the end.
        val announceLayout = LayoutInflater.from(context).inflate(R.layout.view_feed_announce, footerView, false)
        footerView.addView(announceLayout, 0)
        imgCover = announceLayout.findViewById(R.id.imgCover)
        txtTitle = announceLayout.findViewById(R.id.txtTitle)
        imgScroll = announceLayout.findViewById(R.id.imgScroll)
        txtDetail = announceLayout.findViewById(R.id.txtDetail)
        txtContent = announceLayout.findViewById(R.id.txtContent)
        bundleView = announceLayout.findViewById(R.id.bundleView)
        contentView = announceLayout.findViewById(R.id.contentView)
        txtMandatory = announceLayout.findViewById(R.id.txtMandatory)
        separatorView = announceLayout.findViewById(R.id.separatorView)
        acknowledgeView = announceLayout.findViewById(R.id.acknowledgeView)
        announceMoreView = announceLayout.findViewById(R.id.announceMoreView)
        announceTranslateView = announceLayout.findViewById(R.id.announceTranslateView)
        if (showDetail) {
            // Detail mode removes the ellipsis and line limit so the whole title is shown.
            txtTitle.ellipsize = null
            txtTitle.maxLines = Integer.MAX_VALUE
            wvView = addWebView(context, contentView)
            val detailLayout = LayoutInflater.from(itemView.context).inflate(R.layout.view_feed_announce_detail, footerView, false)
            footerView.addView(detailLayout)
            txtConfirm = detailLayout.findViewById(R.id.txtConfirm)
            txtSignature = detailLayout.findViewById(R.id.txtSignature)
            imgSignature = detailLayout.findViewById(R.id.imgSignature)
            signatureView = detailLayout.findViewById(R.id.signatureView)
            signImageView = detailLayout.findViewById(R.id.signImageView)
            confirmSignView = detailLayout.findViewById(R.id.confirmSignView)
            txtSignatureTime = detailLayout.findViewById(R.id.txtSignatureTime)
            txtUserSignature = detailLayout.findViewById(R.id.txtUserSignature)
            txtAcknowledgeTime = detailLayout.findViewById(R.id.txtAcknowledgeTime)
            acknowledgeInfoView = detailLayout.findViewById(R.id.acknowledgeInfoView)
            signatureContentView = detailLayout.findViewById(R.id.signatureContentView)
            // The journal typeface is applied to the signature text only when UIHelper returns
            // one; otherwise the layout's default typeface is kept.
            val journalTypeface: Typeface? = UIHelper.getJournalTypeface()
            if (journalTypeface != null) {
                txtSignature?.typeface = journalTypeface
            }
            // The listener reads the model bound at click time rather than at creation, and does
            // nothing until a model with a feed id has been bound.
            txtConfirm?.setOnClickListener {
                model?.let {
                    model -> model.feed?.id?.let { id -> SocialItemHelper.confirmMandatory(context, id, null, null, null) }
                }
            }
            // Signature-required posts are acknowledged through SignatureActivity, opened with the
            // feed id.
            confirmSignView?.setOnClickListener {
                model?.let {
                    model -> model.feed?.id?.let { id -> SignatureActivity.startActivity(context, id) }
                }
            }
        } else if (extra.hasAttachment) {
            // create attachment if required
            if (announceMoreView != null) {
                attachmentHolder = SubAttachmentHolder(announceMoreView!!, false)
            }
        }
        // Set once here because the ratio does not depend on the bound model.
        imgCover.setScaleWidth(0.667f)
        txtDetail.setOnClickListener { viewDetail() }
        imgScroll.setOnClickListener { scrollAction?.call() }
        // A tap on the bundle row is forwarded to onItemViewClick with false.
        bundleView.setOnClickListener { onItemViewClick(false) }
        txtContent.setOnTouchListener(FeedHelper.customTouchForSpan())
        // Tapping the translation banner calls removeTranslation.
        announceTranslateView.setOnClickListener { removeTranslation() }
    }

    /**
     * Announcements use the Alert_Announcements string as their bundle title.
     */
    override fun bundleTitle(): String {
        return ShareHelper.getString(
            itemView,
            R.string.Alert_Announcements
        )
    }

    /**
     * Every text, image and visibility below is set on each call, so state from a previously bound
     * model does not carry over when the holder is bound to another one.
     */
    override fun bindData(model: FeedUIModel) {
        super.bindData(model)
        // pinned means the model has a positive pinCount, and notPinPost means hasPinPost is null;
        // either can hide the card and its details button further down.
        val pinned = model.pinCount > 0
        val notPinPost = model.hasPinPost == null
        val audience = model.feed.isCurrentEmployeeAudience
        val hasTitle = !StringHelper.isEmpty(model.feed.title)
        val hasContent = !StringHelper.isEmpty(model.feedContent)
        val hasWeatherAlert : Boolean = FeedHelper.isWeatherAlert(model.feed)
        // A cover exists when the server feed has a cover id or when a locally created post
        // carries a cropped cover path.
        val hasCover = !StringHelper.isEmpty(model.feed.coverImageId) || !StringHelper.isEmpty(model.feed.localCreateInfo?.coverImage?.cropPath)
        val mandatory : Boolean = model.feed.contentType == ContentType.MandatoryReadPost
        val advocacy : Boolean = model.feed.contentType == ContentType.AdvocacyPost
        val acknowledged = FeedHelper.hasSignature(model.feed.signature)
        // Only mandatory posts can be unread: any other content type counts as read, and a
        // mandatory post counts as read once isAcknowledged is true.
        val isRead = !mandatory || model.feed.isAcknowledged
        val signatureRequired : Boolean = model.feed.isSignatureRequired
        // Get resource id
        val resourceAttributeId : Int
        val backgroundId : Int
        val buttonBackgroundId : Int
        // contentType holds one value, so an unread post is always mandatory and never advocacy.
        // The else branch therefore covers read mandatory posts as well as plain announcements.
        when {
            !isRead -> {
                resourceAttributeId = R.color.mandatory_color
                backgroundId = R.drawable.mandatory_bg
                buttonBackgroundId = R.drawable.button_border_mandatory_bg
            }
            advocacy -> {
                resourceAttributeId = R.color.advocacy_color
                backgroundId = R.drawable.advocacy_bg
                buttonBackgroundId = R.drawable.button_border_advocacy_bg
            }
            else -> {
                resourceAttributeId = R.color.blue_color
                backgroundId = R.drawable.announcement_bg
                buttonBackgroundId = R.drawable.button_border_announcement_bg
            }
        }

        // Declare mandatory resource
        val mandatoryColor : Int
        val mandatoryDrawableId : Int
        // The mandatory badge shows a blue check once the post is acknowledged and the eye icon in
        // the mandatory colour while it is pending.
        if (isRead) {
            mandatoryColor = R.color.blue_color
            mandatoryDrawableId = R.drawable.check
        } else {
            mandatoryColor = R.color.mandatory_color
            mandatoryDrawableId = R.drawable.ic_contact_eye
        }

        // Background
        if (model.feed.isSynced) {
            announceView.setBackgroundResource(backgroundId)
        } else {
            announceView.setBackgroundColor(ShareHelper.getColor(itemView.context, resourceAttributeId))
        }
        txtDetail.setBackgroundResource(buttonBackgroundId)
        txtMandatory.backgroundTintList = ContextCompat.getColorStateList(itemView.context, mandatoryColor)

        // Title
        txtTitle.text = createTitleText(model.feedTitle, model.search)
        // An unread mandatory post labels the button Read_Now; any other post uses View_Details.
        txtDetail.text = itemView.context.getString(if (!isRead) R.string.Read_Now else R.string.View_Details)
        txtMandatory.text = itemView.context.getString(if (isRead) R.string.acknowledged else R.string.Mandatory_Read)

        // styles
        txtDetail.setTextColor(ShareHelper.getColor(itemView.context, resourceAttributeId))
        txtMandatory.setCompoundDrawablesWithIntrinsicBounds(mandatoryDrawableId, 0, 0, 0)

        // Text
        val announceStr : CharSequence?
        if (advocacy) {
            announceStr = EmployeeHelper.employeeAdvocacyText(itemView.context)
        } else {
            announceStr = itemView.resources.getString(R.string.Company_Announcement)
        }
        txtAnnouncement.text = announceStr
        // The single acknowledgedOn time fills both the acknowledgement info row and the signature
        // block.
        val dateTimeStr = DateHelper.fullDateTimeStr(itemView.resources, model.feed.acknowledgedOn)
        txtAcknowledgeTime?.text = dateTimeStr
        txtSignatureTime?.text = dateTimeStr

        // Show image
        imgCover.setImageDrawable(null)
        if (hasCover) {
            if (!StringHelper.isEmpty(model.feed.coverImageId)) {
                val url = WebApiUrl.getCropResourceUrl(model.feed.coverImageId, model.feed.coverResourceCropParametersCsv)
                ImageHelper.loadImageFromApi(imgCover, url, null)
            } else {
                val path = model.feed.localCreateInfo?.coverImage?.cropPath
                ImageHelper.loadImageFromFile(imgCover, path, null)
            }
        } else if (hasWeatherAlert) {
            // When there is no cover, weather alerts fall back to a bundled image.
            imgCover.setImageResource(R.drawable.bg_weather_alert)
        }
        if (showDetail) {
            // html
            txtContent.text = null

            // signature
            signatureView?.addSignature(model.feed.signature?.userSignature)
            // hasSignature reflects what signatureView holds after addSignature; it defaults to
            // false if the view is absent.
            val hasSignature = signatureView?.hasSign() ?: false
            val employee = AuthStore.instance.employee
            val signResourceId: String? = model.feed.signature?.resourceId
            val hasSignResource = !StringHelper.isEmpty(signResourceId)
            signImageView?.setImageDrawable(null)

            // Visibility for signature
            ShareHelper.visibleView(signatureView, hasSignature)
            ShareHelper.visibleView(signImageView, hasSignResource)
            // The typed signature text is the fallback shown only when there is neither a drawn
            // signature nor a signature image resource; its text is cleared whenever a drawn
            // signature exists.
            ShareHelper.visibleView(txtSignature, !hasSignature && !hasSignResource)

            // Text
            txtSignature?.text = if (hasSignature) null else model.feed.signature?.userSignature
            // The name and photo come from the signed-in employee in AuthStore, not from the
            // post's author.
            txtUserSignature?.text = EmployeeHelper.getFullName(itemView.context, employee)

            // Image
            ImageHelper.loadImageFromApi(signImageView,
                WebApiUrl.getResourceUrl(signResourceId), null)
            UIHelper.setPeopleImageView(imgSignature, EmployeeHelper.getEmployeeImageUrl(employee))
        }
        // Translate
        announceTranslateView.showText(model.hasTranslate ?: false)
        // bindContent receives txtContent and the optional web view, so the same call serves both
        // list and detail modes.
        bindContent(model.feedContent, hasContent, txtContent, wvView)
        ShareHelper.visibleView(txtText, false)
        ShareHelper.visibleView(txtTitle, hasTitle)
        ShareHelper.visibleView(translateView, false)
        ShareHelper.visibleView(shareView, advocacy)
        ShareHelper.visibleView(bundleView, hasBundle)
        ShareHelper.visibleView(txtMandatory, mandatory)
        ShareHelper.visibleView(txtAcknowledgeTime, !signatureRequired)
        ShareHelper.visibleView(imgCover, hasCover || hasWeatherAlert)
        // Example: in detail mode, for an unacknowledged mandatory post that requires a signature
        // and whose audience includes the current employee, acknowledgeView and confirmSignView
        // are shown. txtConfirm and acknowledgeInfoView stay hidden. A pinned model hides the card
        // header whatever the mode.
        ShareHelper.visibleView(announceView, !showDetail && !pinned)
        ShareHelper.visibleView(separatorView, showDetail && hasTitle && hasContent)
        ShareHelper.visibleView(acknowledgeView, showDetail && !isRead && audience)
        ShareHelper.visibleView(acknowledgeInfoView, showDetail && mandatory && isRead)
        // The two acknowledge actions exclude each other: the plain confirm button when no
        // signature is required, the signature button when one is.
        ShareHelper.visibleView(txtConfirm, showDetail && !isRead && !signatureRequired && audience)
        ShareHelper.visibleView(confirmSignView, showDetail && !isRead && signatureRequired && audience)
        // The details button appears only in list mode, for unpinned, published posts whose
        // hasPinPost is null.
        ShareHelper.visibleView(txtDetail, !showDetail && !pinned && notPinPost && model.feed.isPublished)
        // The translate banner needs hasTranslate to be non-null (true or false) and at least a
        // title or content to translate.
        ShareHelper.visibleView(announceTranslateView, model.hasTranslate != null && (hasTitle || hasContent))
        // The signature block appears in detail mode only after a signature-required post has been
        // acknowledged and FeedHelper finds a signature on it.
        ShareHelper.visibleView(signatureContentView, showDetail
                && signatureRequired && acknowledged && isRead)
    }

    /**
     * Announcements show no sub text, so an empty string is returned for every model.
     */
    override fun createSubText(model: FeedUIModel): CharSequence? {
        return ""
    }

    override fun createMainText(model: FeedUIModel): CharSequence? {
        return if (model.feed.isAutoGenerated)
            // If announcement is auto generated, bold it
            ShareHelper.buildBoldSpan(EmployeeHelper.getSystemName())
        else
            super.createMainText(model)
    }

    /**
     * Returns null for an empty title; otherwise it wraps the title in a SpannableStringBuilder so
     * buildSearchSpan can mark searchText with searchColor.
     */
    private fun createTitleText(message: String?, searchText: String?): CharSequence? {
        if (StringHelper.isEmpty(message)) return null
        // build searching content
        val builder = SpannableStringBuilder(message)
        ShareHelper.buildSearchSpan(builder, searchText, searchColor)
        return builder
    }

    /**
     * Passing null clears the action, which makes the scroll arrow inert.
     */
    fun setScrollAction(action: IAction0?) {
        scrollAction = action
    }
}
