/*
 * Renders one feed post from a FeedUIModel inside a paging list item. It covers the author header,
 * the body text with mentions, hashtags and search highlights, an optional shared post, optional
 * media, article, attachment and thanks/congrats parts, a reaction bar and a pending-approval bar.
 * The constructor decides once, from the ExtraFeedHolder flags, which optional parts exist, and
 * bindData fills only those parts for each model; a null sub-holder or reaction view means that
 * part is absent. Click and touch listeners are attached once and read the current model and the
 * setter-configured flags (openDetail, checkMember, delete, hashtag and like-touch actions) only
 * when an event fires, so the setters can be called after construction.
 */
package drataren.workmates.kotlin.feed.ui.holder

import drataren.android.framework.function.IFunction1
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.CollectionHelper
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.analytic.store.AnalyticHelper
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.action.RemoveFeedTranslateAction
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.model.Reaction
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.feed.ui.activity.BundleFeedActivity
import drataren.workmates.kotlin.feed.ui.view.PinPostGroupView
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.dialog.ConfirmDialog
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.model.LocalizeFunc
import drataren.workmates.kotlin.share.view.ProfileInfoView
import drataren.workmates.shared.ui.view.TranslationView
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.business.SocialItemHelper
import drataren.workmates.social.business.SocialUIHelper
import drataren.workmates.social.models.constants.ReactionType
import drataren.workmates.social.timeline.store.actions.DeleteReactAction
import drataren.workmates.social.timeline.store.actions.UpdateReactAction
import drataren.workmates.social.timeline.ui.list.PostActionDialog
import drataren.workmates.social.timeline.ui.reaction.ReactionDetailsActivity
import drataren.workmates.social.ui.widget.ReactionView
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity

/**
 * Layout-inflated holder whose optional parts are fixed by the constructor flags; showDetail false
 * suppresses the photo, article, attachment and thanks sub-holders, which is how nested
 * shared-post holders are built in bindShareModel.
 */
open class TextViewHolder(itemView: View, extra: ExtraFeedHolder, protected val showDetail: Boolean = true) : PagingViewHolder<FeedUIModel>(itemView) {
    /**
     * Copied from extra so it can be read after construction; true turns off the extra header
     * text, the body text, the reactions and the menu, and changes the background and padding in
     * bindData.
     */
    protected val hasBundle: Boolean = extra.hasBundle
    protected val isStatic: Boolean = extra.isStatic
    /**
     * Holder for the shared post shown inside relatedView; replaced on every bindShareModel call,
     * after the previous holder's sub views are cleared.
     */
    private var shareHolder: TextViewHolder? = null
    private var photoHolder: SubPhotoHolder? = null
    private var articleHolder: SubArticleHolder? = null
    private var articleGifHolder: SubArticleGifHolder? = null
    /**
     * Non-null only when extra.hasShare was set; without it bindShareModel does nothing.
     */
    private var relatedView: View? = null
    protected var attachmentHolder: SubAttachmentHolder? = null
    private var thankCongratsHolder: SubThankCongratsHolder? = null

    // ---Reaction view ---
    protected var shareView: View? = null
    private var txtReact: TextView? = null
    private var likeView: View? = null
    private var imgReaction: ImageView? = null
    private var commentView: View? = null
    private var txtReactCount: TextView? = null
    private var txtCommentCount: TextView? = null
    private var reactActionView: View? = null
    private var separateLineView: View? = null
    private var reactionDetailView: ViewGroup? = null
    private var reactCollectionView: ViewGroup? = null
    /**
     * The logged-in user's own reaction on the bound feed, reset to null and recomputed in
     * bindReaction; the like click deletes it if present or adds a thumbs-up otherwise.
     */
    private var reaction: Reaction? = null
    private var reactContentView: View? = null
    private var reactionView: ReactionView? = null
    // ---End reaction view ---

    private var startReact: Boolean = false
    protected val translateView: TranslationView
    protected val headerView: ViewGroup
    protected val mainView: ViewGroup
    protected val profileView: ProfileInfoView
    protected val txtAnnouncement: TextView
    protected val announceView: View
    protected val txtOffline: TextView
    protected val txtText: TextView
    protected val footerView: ViewGroup
    private val subView: ViewGroup
    private val txtNumberPin: TextView
    private val overFeedView: ViewGroup
    private val footerMoreView: ViewGroup
    private val pinPostView: PinPostGroupView
    private val mainContentView: ViewGroup
    private val relatedContentView: ViewGroup
    private val txtDelete: TextView
    private val txtApprove: TextView
    private val requestView: ViewGroup
    private val featurePostView: ViewGroup
    private val txtWaitingApprove: TextView
    private val separateRequestView: View
    private val requestActionView: ViewGroup

    /**
     * Called from the post action dialog at click time, so it can be set after construction with
     * setDeleteAction.
     */
    private var deleteAction: IAction0? = null
    private var isCompany: Boolean = false
    protected var hashTagEvent: IAction1<in String?>? = null
    private var likeTouchAction: IAction1<in Boolean>? = null
    /**
     * When false, item clicks, comment clicks and read-more truncation are all disabled, and the
     * approval request bar no longer follows showRequest.
     */
    private var openDetail: Boolean = true
    /**
     * When false, isMemberInGroup always reports membership, so reacting is never blocked.
     */
    private var checkMember: Boolean = true
    private var showReactAnimation: Boolean = false

    /**
     * Runs before the second init block below, which needs these views; Kotlin runs property
     * initializers and init blocks in textual order.
     */
    init {
        this.txtText = itemView.findViewById(R.id.txtText)
        this.txtOffline = itemView.findViewById(R.id.txtOffline)
        this.announceView = itemView.findViewById(R.id.announceView)
        this.profileView = itemView.findViewById(R.id.profileView)
        this.txtAnnouncement = itemView.findViewById(R.id.txtAnnouncement)
        this.mainView = itemView.findViewById(R.id.mainView)
        this.headerView = itemView.findViewById(R.id.headerView)
        this.footerView = itemView.findViewById(R.id.footerView)
        this.translateView = itemView.findViewById(R.id.translateView)
        this.subView = itemView.findViewById(R.id.subView)
        this.txtNumberPin = itemView.findViewById(R.id.txtNumberPin)
        this.overFeedView = itemView.findViewById(R.id.overFeedView)
        this.footerMoreView = itemView.findViewById(R.id.footerMoreView)
        this.pinPostView = itemView.findViewById(R.id.pinPostView)
        this.mainContentView = itemView.findViewById(R.id.mainContentView)
        this.relatedContentView = itemView.findViewById(R.id.relatedContentView)
        this.txtDelete = itemView.findViewById(R.id.txtDelete)
        this.txtApprove = itemView.findViewById(R.id.txtApprove)
        this.requestView = itemView.findViewById(R.id.requestView)
        this.featurePostView = itemView.findViewById(R.id.featurePostView)
        this.txtWaitingApprove = itemView.findViewById(R.id.txtWaitingApprove)
        this.separateRequestView = itemView.findViewById(R.id.separateRequestView)
        this.requestActionView = itemView.findViewById(R.id.requestActionView)
    }

    protected val searchColor: Int = ContextCompat.getColor(itemView.context, R.color.text_search_bg_color)
    /**
     * Opens a profile from an employee id carried by a mention span; empty or null ids do nothing.
     */
    protected val employeeClick1 = IAction1<String?> { id ->
        if (!id.isNullOrEmpty()) {
            PeopleDetailActivity.startActivity(itemView.context, id)
        }
    }

    /**
     * Opens a profile only for a non-null, active employee, so tapping an inactive author does
     * nothing.
     */
    protected val employeeClick = IAction1<Employee?> { employee ->
        if (employee != null && employee.isActive) {
            PeopleDetailActivity.startActivity(itemView.context, employee.id)
        }
    }

    protected val otherEmployeeClick = IAction1<View> {
        openOtherEmployees()
    }

    /**
     * Builds the optional parts once from the extra flags; bindData later only fills what was
     * created here.
     */
    init {
        if (extra.hasShare) {
            // The shared post gets its own feed layout inside relatedContentView; bindShareModel
            // later attaches a TextViewHolder to it.
            relatedView = FeedHelper.getFeedView(relatedContentView)
            relatedContentView.visibility = View.VISIBLE
            relatedContentView.addView(relatedView)
        }
        if (extra.hasBundle) {
            mainContentView.setPadding(0, 0, 0, 0)
        }
        // Placeholder shown when the shared post is not available; the container background is
        // cleared so only the placeholder layout shows.
        if (extra.emptyShare) {
            LayoutInflater.from(itemView.context).inflate(R.layout.view_empty_share_feed, relatedContentView)
            relatedContentView.visibility = View.VISIBLE
            relatedContentView.background = null
        }
        if (showDetail && !extra.hasBundle) {
            if (extra.hasMedia) photoHolder = SubPhotoHolder(footerMoreView)
            if (extra.hasArticle) articleHolder = SubArticleHolder(footerMoreView)
            if (extra.hasGifArticle) articleGifHolder = SubArticleGifHolder(footerMoreView)
            if (extra.hasAttachment) attachmentHolder = SubAttachmentHolder(footerMoreView)
            // Thanks/congrats content goes into footerView, while the other sub-holders share
            // footerMoreView.
            if (extra.hasThankCongrats) thankCongratsHolder = SubThankCongratsHolder(footerView)
        }

        if (extra.showReact && !extra.hasBundle) {
            initReact()
        }

        itemView.setOnClickListener {
            this.onItemViewClick(true)
        }
        // Rejects the pending post; needs a bound model with a feed id, otherwise the tap is
        // ignored.
        txtDelete.setOnClickListener {
            val groupId = model?.feed?.groupId
            model?.feed?.id?.also { id ->
                FeedHelper.approveOrDeletePendingFeed(itemView.context, false, groupId, id)
            }
        }

        // Same call as delete but with true, approving the pending post.
        txtApprove.setOnClickListener {
            val groupId = model?.feed?.groupId
            model?.feed?.id?.also { id ->
                FeedHelper.approveOrDeletePendingFeed(itemView.context, true, groupId, id)
            }
        }
        overFeedView.setOnClickListener {
            this.onItemViewClick(true)
        }
        translateView.setOnClickListener {
            removeTranslation()
        }

        // A new dialog is built on each tap so it reflects the current model, company flag and
        // delete action.
        profileView.setAction {
            val dialog = PostActionDialog(itemView.context)
            dialog.setDeleteAction { deleteAction?.call() }
            dialog.setIsCompany(isCompany)
            dialog.showPublish(true)
            dialog.updateMenuAction(model)
            dialog.show()
        }
        // Custom touch handling so tappable spans (mentions, hashtags) in the body text react to
        // touches.
        txtText.setOnTouchListener(FeedHelper.customTouchForSpan())
    }

    /**
     * Fills every part for one model; sub-holders that were not created are skipped by the safe
     * calls.
     */
    override fun bindData(data: FeedUIModel) {
        // Unsynced feeds are shown at half opacity and ignore item clicks, reactions and the
        // offline label logic below.
        val valid = data.feed.isSynced
        val isPinPost = data.pinCount > 0
        val isPublic = data.isInGroup == false
        // Background choice, e.g. no bundle and pinCount 0 on a company announcement gives
        // bg_bottom_radius_4, pinCount 1 gives bg_round_white, pinCount 2 or any bundle gives
        // bg_bundle_white.
        val bottomRadius = if (!hasBundle && data.pinCount <= 1) {
            if (data.feed.isCompanyAnnouncement && data.pinCount == 0) {
                R.drawable.bg_bottom_radius_4
            } else {
                R.drawable.bg_round_white
            }
        } else {
            R.drawable.bg_bundle_white
        }

        // Adds 12 dp top padding only in the bundle or multi-pin cases that also use the bundle
        // background.
        val paddingTop = if (!hasBundle && data.pinCount <= 1) 0 else UIHelper.convertDpToPx(itemView, 12)
        val isAllowComment = FeedHelper.allowComment(data.feed)

        val feedContent = data.feedContent

        val emptyContent = StringHelper.isEmpty(feedContent)

        // Binds the shared post first; nothing happens when data.share is null or no relatedView
        // exists.
        bindShareModel(data.share)
        txtText.text = createSubText(data)
        mainView.setBackgroundResource(bottomRadius)
        profileView.showEdited(data.feed.isPostEdited)

        profileView.bindData(data.feed.id, data.feed.groupId, createMainText(data), data.author, data.feed.publishedDate
                ?: data.feed.createdOn,
                FeedHelper.isPostToEveryone(data.feed.privacyType),
                data.feed.isAutoGenerated || hasBundle,
                data.feed.isPublished)

        // Runs after txtText.text is set so truncation measures the new content.
        ellipsizeContent(data.feed)
        photoHolder?.bindData(data)
        articleHolder?.bindData(data)
        articleGifHolder?.bindData(data)
        attachmentHolder?.bindData(data)
        thankCongratsHolder?.bindData(data)

        profileView.bindGhostWriter(data.ghostWriter)
        bindRequest(data)

        // hasBundle is passed as the hasRelated flag, hiding both counters in bundle layouts.
        bindReaction(data.feed, hasBundle)
        mainView.setPadding(0, paddingTop , 0, 0)

        reactionView?.bindReaction(data.reactions)
        translateView.showText(data.hasTranslate ?: false)
        // The menu is shown only outside bundles, when feed actions are enabled for a non-public
        // post or when localization is on and there is title or content to translate.
        val canMenuAction = !hasBundle && ((FeedHelper.enableFeedAction(data) && !isPublic) || (SettingHelper.isLocalizationEnabled() && hasTranslateText()))
        profileView.toggleAction(canMenuAction)
        txtNumberPin.text = data.pinCount.toString()
        mainView.alpha = if (valid) 1f else 0.5f
        ShareHelper.visibleView(announceView, false)
        // A pinned post (pinCount above 0) swaps the profile and reaction bar for the pin group
        // view, overlay and featured marker.
        ShareHelper.visibleView(pinPostView, isPinPost)
        ShareHelper.visibleView(profileView, !isPinPost)
        ShareHelper.visibleView(overFeedView, isPinPost)
        ShareHelper.visibleView(featurePostView, isPinPost)
        ShareHelper.visibleView(reactActionView, !isPinPost)
        ShareHelper.visibleView(separateLineView, !isPinPost)
        ShareHelper.visibleView(txtText, !emptyContent && !hasBundle)
        ShareHelper.visibleView(txtOffline, !valid && !data.online)
        ShareHelper.visibleView(commentView, data.canPostComment && isAllowComment)
        // The translation bar needs a non-null hasTranslate, non-empty content and no pin;
        // showText above only chooses its state.
        ShareHelper.visibleView(translateView, !isPinPost && data.hasTranslate != null && !emptyContent)
    }

    //---Reaction region ---
    private fun initReact() {
        val reactView = LayoutInflater.from(itemView.context).inflate(R.layout.view_feed_react, subView, false)
        val reactDetail = LayoutInflater.from(itemView.context).inflate(R.layout.view_feed_react_detail, mainContentView, false)
        reactContentView = reactDetail
        subView.addView(reactView)
        mainContentView.addView(reactDetail)

        txtReact = reactDetail.findViewById(R.id.txtReact)
        likeView = reactDetail.findViewById(R.id.likeView)
        shareView = reactDetail.findViewById(R.id.shareView)
        imgReaction = reactDetail.findViewById(R.id.imgReaction)
        commentView = reactDetail.findViewById(R.id.commentView)
        txtReactCount = reactDetail.findViewById(R.id.txtReactCount)
        txtCommentCount = reactDetail.findViewById(R.id.txtCommentCount)

        reactActionView = reactDetail.findViewById(R.id.reactActionView)
        separateLineView = reactDetail.findViewById(R.id.separateLineView)
        reactionDetailView = reactDetail.findViewById(R.id.reactionDetailView)
        reactCollectionView = reactDetail.findViewById(R.id.reactCollectionView)

        reactionView = reactView.findViewById(R.id.reactionView)
        reactionView?.setShareElement(reactView.findViewById(R.id.txtReactionHint),
                reactView.findViewById(R.id.imgReactView),
                reactView.findViewById(R.id.imgReactViewHolder))

        // Tap on like: ignored for unsynced feeds, shows an info dialog for non-members, otherwise
        // toggles the user's reaction.
        likeView?.setOnClickListener {
            if (this.model?.feed?.isSynced != true) return@setOnClickListener
            if (!isMemberInGroup()) {
                ConfirmDialog(itemView.context).apply {
                    setText(LocalizeHelper.format(itemView.context.getString(R.string.Only_members_can_post_react_and_comment_in_channel_feed)))
                    setActionText(itemView.context.getString(R.string.okay))
                    showCancel(false)
                    show()
                }
                return@setOnClickListener
            }

            // also returns the non-null reaction, so the update on the elvis branch runs only when
            // the user has no reaction yet.
            reaction?.also {
                DeleteReactAction(this.model?.feed?.groupId,
                        this.model?.feed?.id, it.reactionType).start()
            } ?: UpdateReactAction(this.model?.feed?.groupId,
                    this.model?.feed?.id, ReactionType.ThumbsUp.toString()).start()
        }

        // Returning startReact consumes touch events only while a long-press reaction gesture is
        // active; otherwise normal click handling continues.
        likeView?.setOnTouchListener { _, event ->
            if (!isMemberInGroup()) return@setOnTouchListener false
            if (!startReact) return@setOnTouchListener startReact
            if (this.model?.feed?.isSynced != true) return@setOnTouchListener startReact
            when (event.actionMasked) {
                // Lifting or cancelling ends the gesture; the picker reports the chosen type,
                // which is sent as an update, and the like-touch callback is told the gesture
                // ended.
                MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    startReact = false
                    reactionView?.react { reactType ->
                        showReactAnimation = true
                        UpdateReactAction(this.model?.feed?.groupId,
                                this.model?.feed?.id, reactType).start()
                    }
                    likeTouchAction?.call(false)
                }
                MotionEvent.ACTION_MOVE -> reactionView?.touchMoveEvent(event.x, event.y)
            }
            return@setOnTouchListener startReact
        }

        shareView?.setOnClickListener {
            model?.feed?.id?.also {
                SocialItemHelper.sharePost(itemView.context, it)
            }
        }

        // Long press starts the picker and notifies likeTouchAction with true; it always returns
        // true so the long press counts as handled even when blocked.
        likeView?.setOnLongClickListener {
            if (!isMemberInGroup()) return@setOnLongClickListener true
            if (this.model?.feed?.isSynced == false) return@setOnLongClickListener true
            startReact = true
            reactionView?.startReact()
            likeTouchAction?.call(startReact)
            return@setOnLongClickListener true
        }

        reactCollectionView?.setOnClickListener {
            model?.feed?.id?.also {
                ReactionDetailsActivity.startActivity(itemView.context, it)
            }
        }

        // Opens detail with isAddComment true; does nothing when openDetail is false.
        commentView?.setOnClickListener {
            viewDetail(true)
        }
    }

    /**
     * Used on nested shared-post holders to hide their menu and reduce their side margins to 1 dp,
     * when the layout params support margins.
     */
    private fun hideActionMenu() {
        profileView.toggleAction(false)
        val layoutParams = itemView.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            val padding = UIHelper.convertDpToPx(itemView, 1)
            layoutParams.rightMargin = padding
            layoutParams.leftMargin = padding
        }
    }

    /**
     * Clears the previous shared-post holder's header and footer contents before a new holder is
     * attached to the same view.
     */
    private fun removeAllSubViews() {
        headerView.removeAllViews()
        footerView.removeAllViews()
        footerMoreView.removeAllViews()
        profileView.toggleAction(false)
    }

    /**
     * Treats an unknown membership (no model or null isInGroup) as a member.
     */
    private fun isMemberInGroup(): Boolean {
        if (!checkMember) return true
        return model?.isInGroup ?: true
    }

    private fun bindRequest(data: FeedUIModel) {
        val feedItem = data.feed
        // A null canApprovePending counts as true, showing the approve/delete actions.
        val isPendingActive = feedItem.canApprovePending ?: true

        val checkKudosWaitingForApproval = data.showRequest && this.openDetail
        val kudosWaitingForApproval = feedItem.hasKudosWaitingForApproval ?: false
        // Example: published, showRequest true and openDetail true shows the bar; with showRequest
        // false it shows only if canApprovePending is false and kudos are waiting.
        val visibleRequest = feedItem.isPublished
                && (checkKudosWaitingForApproval
                || (!isPendingActive && kudosWaitingForApproval))

        ShareHelper.visibleView(requestView, visibleRequest)
        ShareHelper.visibleView(requestActionView, isPendingActive)
        ShareHelper.visibleView(separateRequestView, visibleRequest)
        // Pending posts hide the whole reaction area.
        ShareHelper.visibleView(reactContentView, !feedItem.isPending)
        // Shown only when canApprovePending is false and hasKudosWaitingForApproval is true.
        ShareHelper.visibleView(txtWaitingApprove, !(isPendingActive || !kudosWaitingForApproval))
    }

    /**
     * Truncates long body text with a read-more link; skipped when detail opening is off, or when
     * the feed is already expanded and not pinned.
     */
    private fun ellipsizeContent(feedItem: FeedItem) {
        val isPinPost = (model?.pinCount ?: 0) > 0
        if (!openDetail || (feedItem.isExpanded && !isPinPost)) return

        // Pinned posts get no read-more label and are truncated again on every bind even if
        // expanded.
        val readText = if ((model?.pinCount?: 0) > 0) null else itemView.context.getString(R.string.readmore)
        FeedHelper.ellipsizeText(txtText, readText) {
            // Marks the feed item itself as expanded, so later binds of the same item skip
            // truncation, then rebuilds the full text.
            feedItem.isExpanded = true
            model?.also {
                txtText.text = createSubText(it)
            }
        }
    }

    private fun bindShareModel(shareModel: FeedUIModel?) {
        shareModel ?: return
        val relatedView = this.relatedView ?: return
        this.shareHolder?.removeAllSubViews()
        // The nested holder is chosen by the shared model's view type and built with showDetail
        // false.
        this.shareHolder = FeedHelper.getViewHolder(relatedView, FeedHelper.getViewType(shareModel), false)
        this.shareHolder?.bindModel(shareModel)
        this.shareHolder?.hideActionMenu()
    }

    /**
     * Recomputes counts, the top reaction icons and the user's own reaction for the like button.
     */
    private fun bindReaction(feedItem: FeedItem, hasRelated: Boolean) {
        // Despite the names, this flag reflects the comment count and the next one the total
        // reaction count; the visibility lines below use them in that sense.
        val hasMyReaction = feedItem.commentCount > 0
        val hasComment = feedItem.totalReactionCount > 0
        reaction = null

        reactCollectionView?.removeAllViews()
        txtCommentCount?.text = feedItem.commentCount.toString()
        txtReactCount?.text = feedItem.totalReactionCount.toString()

        if (!CollectionHelper.isEmpty(feedItem.assignedReactions)) {
            val size = UIHelper.convertDpToPx(itemView, 20)
            val padding = UIHelper.convertDpToPx(itemView, 4)
            // Sorts a copy by count, highest first; e.g. counts 5, 9, 2, 7 become 9, 7, 5, 2 and
            // only the icons for 9, 7 and 5 are added.
            feedItem.assignedReactions?.sortedWith(Comparator { o1, o2 -> o2.count - o1.count })
                    ?.forEachIndexed { index, reactData ->
                        if (reactData.isReactedByLoggedInUser) {
                            reaction = reactData
                        }

                        if (index < 3) {
                            val (_, drawable) = FeedHelper.getReactInfo(itemView.context, reactData.reactionType)
                            val reactImage = SocialUIHelper.getReactImageView(itemView.context, drawable, size, 0, padding)
                            reactCollectionView?.addView(reactImage)
                        }
                    }
        }

        val isMyReaction = reaction != null
        // Non-members see the default Like state even if they have reacted.
        if (isMyReaction && isMemberInGroup()) {
            val (text, drawable) = FeedHelper.getReactInfo(itemView.context, reaction!!.reactionType)
            txtReact?.text = text
            imgReaction?.setImageResource(drawable)
            txtReact?.setTextColor(ShareHelper.getColor(itemView.context, R.color.colorPrimary))
        } else {
            txtReact?.text = itemView.resources.getString(R.string.Like)
            imgReaction?.setImageResource(R.drawable.react_unlike)
            txtReact?.setTextColor(ShareHelper.getColor(itemView.context, R.color.text_second_color))
        }

        // Reaction count shows only outside bundles with at least one reaction; comment count only
        // outside bundles with at least one comment.
        ShareHelper.visibleView(txtReactCount, !hasRelated && hasComment)
        ShareHelper.visibleView(txtCommentCount, !hasRelated && hasMyReaction)
        // Equivalent to: shown when there is at least one comment, or at least one reaction
        // outside a bundle.
        ShareHelper.visibleView(reactionDetailView, !((hasRelated || !hasComment) && !hasMyReaction))
    }

    //--- Bottom text ---
    private fun appendText(data: FeedUIModel, isContent: Boolean): CharSequence? {
        if (hasBundle) return null

        val tagCount = data.tagEmployees.size
        val hasFeeling = data.feed.feelingType != null
        val hasCheckin = data.feed.checkin?.name != null

        if (!hasFeeling && tagCount < 1 && !hasCheckin) return null

        val localizeFunc = LocalizeFunc()
        val context = itemView.context
        val spanBuilder = SpannableStringBuilder()
        // Subclass prefix text goes first, before the localized sentence.
        val subText = getSubText()
        if (subText.isNotEmpty()) {
            spanBuilder.append(subText)
        }
        // Each placeholder in the localized template is filled by one of these functions: the
        // feeling text, clickable tagged employees and a clickable "others" link that opens the
        // tagged list.
        localizeFunc.icon1 = IFunction1 { FeedHelper.feelingText(context, data.feed.feelingType) ?: "" }
        localizeFunc.detail = IFunction1 { FeedHelper.employeeText(context, it, employeeClick1) ?: "" }
        localizeFunc.other1 = IFunction1 { FeedHelper.otherText(context, it, otherEmployeeClick) ?: "" }

        // isContent tells the helper whether author text already precedes this suffix, so the
        // sentence can be phrased to follow it.
        val text = FeedHelper.getSubText(itemView.context, data, isContent, hasFeeling, hasCheckin, tagCount)
        LocalizeHelper.format(text, spanBuilder, localizeFunc)
        return spanBuilder
    }
    //---End bottom text---

    //--- Translate text ---
    protected fun removeTranslation() {
        // Debounces taps, then asks the store to drop the translation of the current feed.
        if (!ShareHelper.validClick()) return
        model?.feed?.also {
            RemoveFeedTranslateAction(it).start()
        }
    }

    protected open fun getSubText(): String = ""

    /**
     * Opens the tagged employee list only when there is at least one tagged id.
     */
    protected open fun openOtherEmployees() {
        model?.feed?.taggedEmployees?.also {
            if (it.isNotEmpty()) {
                EmployeeHelper.openEmployeeByIds(itemView.context,
                        ArrayList(it), itemView.context.getString(R.string.Tagged_Coworkers))
            }
        }
    }

    protected open fun bundleTitle(): String = ""
    open fun updateReach() {
        AnalyticHelper.addReachPost(model?.feed)
    }

    /**
     * Routes a tap: unsynced feeds and debounced taps are ignored; weather alerts from the main
     * click open detail, pinned or bundled posts open the bundle screen and all others open
     * detail.
     */
    protected fun onItemViewClick(isMainClick: Boolean) {
        val model = this.model ?: return
        if (openDetail && ShareHelper.validClick()) {
            val feedItem = model.feed
            if (!feedItem.isSynced) return

            val bundleIds = FeedHelper.getBundleIds(feedItem)
            if (isMainClick && FeedHelper.isWeatherAlert(feedItem) && model.pinCount == 0) {
                FeedHelper.openFeedDetail(itemView.context, model, addComment = false, checkMember = this.checkMember)
            } else if (model.pinCount > 0
                    || (model.showBundle && !bundleIds.isNullOrEmpty())) {
                val params = DataParams()
                params.bundleIds = bundleIds
                params.pinCount = model.pinCount
                params.channelId = feedItem.groupId
                params.sortPinPost = model.sortPinPost

                // Pinned posts get the Featured Posts title; bundles take the subclass title,
                // empty by default.
                if (model.pinCount > 0) {
                    params.title = ShareHelper.getString(itemView.context, R.string.Featured_Posts)
                } else {
                    params.title = bundleTitle()
                }
                BundleFeedActivity.startActivity(itemView.context, params)
            } else {
                FeedHelper.openFeedDetail(itemView.context, model, addComment = false, checkMember = this.checkMember)
            }
        }
    }

    protected open fun hasTranslateText(): Boolean {
        // True when either the title or the content is non-empty.
        return !(StringHelper.isEmpty(model?.feedTitle) && StringHelper.isEmpty(model?.feedContent))
    }

    /**
     * Author line built from a localized template whose detail placeholder becomes a clickable
     * author span.
     */
    protected open fun employeeText(model: FeedUIModel): CharSequence {
        val localizeFunc = LocalizeFunc()
        val spanBuilder = SpannableStringBuilder()
        val text = LocalizeHelper.employeeDetailAction(itemView.context, model.author)
        localizeFunc.detail = IFunction1 { FeedHelper.employeeText(itemView.context, it, employeeClick1) ?: "" }
        LocalizeHelper.format(text, spanBuilder, localizeFunc)
        return spanBuilder
    }

    /**
     * Pending posts get no hashtag handler, so hashtags in them do nothing on tap.
     */
    protected open fun createSubText(model: FeedUIModel): CharSequence? {
        return FeedHelper.buildContentSpan(itemView.context, model.feed.mentions, model.feedContent,
                model.search, searchColor, employeeClick,
                if (model.feed.isPending) null else hashTagEvent)
    }

    protected open fun createMainText(model: FeedUIModel): CharSequence? {
        val mainText = SpannableStringBuilder()
        val employeeText = employeeText(model)
        mainText.append(employeeText)

        // Search highlighting runs before the suffix is appended, so it covers only the author
        // text.
        ShareHelper.buildSearchSpan(mainText, model.search, searchColor)

        val appendText = appendText(model, mainText.isNotEmpty())
        if (appendText != null) {
            mainText.append(appendText)
        }

        return mainText
    }

    protected fun checkInGroup(authorId: String?, memberIds: List<String>?): Boolean {
        // A null member list counts as membership; otherwise the author id must be in it.
        return memberIds == null || memberIds.contains(authorId)
    }

    /**
     * Only affects an attachment sub-holder, if one exists.
     */
    fun expandSubView() {
        attachmentHolder?.setExpand(true)
    }

    fun hideActionView() {
        hideActionMenu()
        ShareHelper.visibleView(reactContentView, false)
    }

    fun openDetail(openDetail: Boolean) {
        this.openDetail = openDetail
    }

    fun setIsCompany(isCompany: Boolean) {
        this.isCompany = isCompany
    }

    fun setDeleteAction(action: IAction0?) {
        this.deleteAction = action
    }

    fun checkMemberInGroup(checkMember: Boolean) {
        this.checkMember = checkMember
    }

    /**
     * Rebuilds the footer sub-holders for the given shared model; the thanks/congrats holder is
     * left untouched, and a null model leaves the footer empty.
     */
    fun updateFooterView(shareModel: FeedUIModel?) {
        val item = shareModel?.feed
        this.footerMoreView.removeAllViews()
        this.photoHolder = null
        this.articleHolder = null
        this.articleGifHolder = null
        this.attachmentHolder = null
        if (FeedHelper.hasMedia(item)) this.photoHolder = SubPhotoHolder(footerMoreView)
        if (FeedHelper.hasArticle(item)) this.articleHolder = SubArticleHolder(footerMoreView)
        if (FeedHelper.hasGifArticle(item?.articleDetails)) {
            this.articleGifHolder = SubArticleGifHolder(footerMoreView)
        }
        if (FeedHelper.hasAttachment(item)) {
            // Attachments created here start expanded.
            this.attachmentHolder = SubAttachmentHolder(footerMoreView).apply {
                setExpand(true)
            }
        }
    }

    /**
     * Opens feed detail, optionally ready for a new comment; needs openDetail and a bound feed.
     */
    fun viewDetail(isAddComment: Boolean = false) {
        if (!openDetail) return
        model?.feed?.also {
            FeedHelper.viewFeedDetail(itemView.context, it, model?.showRequest ?: false, isAddComment)
        }
    }

    fun setHashTagAction(hashTagEvent: IAction1<in String?>?) {
        this.hashTagEvent = hashTagEvent
    }

    fun setLikeOnTouchAction(action: IAction1<in Boolean>?) {
        this.likeTouchAction = action
    }
}
