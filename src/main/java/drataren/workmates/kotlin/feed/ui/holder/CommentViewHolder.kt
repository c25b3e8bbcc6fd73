/*
 * Renders one comment row in a paged feed list, with a skeleton state for placeholder items. Click
 * listeners are set once in init and read the holder's current model when they fire, so they act
 * on whatever bindData last bound. bindData fills in the author line, text, time, avatar, GIF and
 * photo media, and shows or hides each section per comment. Media and translation taps go through
 * actions the owner injects later. Row and menu taps go to the constructor's itemClick, with a
 * flag telling them apart.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IAction2
import drataren.android.framework.function.IFunction1
import drataren.android.framework.helper.CollectionHelper
import drataren.workmates.R
import drataren.workmates.kotlin.auth.store.AuthStore
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.model.CommentUIModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.ActionModel
import drataren.workmates.kotlin.share.model.LocalizeFunc
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity
import drataren.workmates.shared.ui.LoadingIndicator
import drataren.workmates.shared.ui.media.ResizeGifImageView
import drataren.workmates.shared.ui.media.RoundImageView
import drataren.workmates.shared.ui.view.LoadingLayout
import drataren.workmates.shared.ui.view.TranslationView
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.timeline.ui.list.SocialGifView
import drataren.workmates.social.timeline.ui.list.SocialPhotoView

/**
 * isChannelAdmin only decides whether the approve and delete row is shown. itemClick gets false
 * for a tap on the row and true for a tap on imgAction.
 */
class CommentViewHolder(view: View,
                        private val isChannelAdmin : Boolean,
                        private val itemClick : IAction2<CommentUIModel?, Boolean?>? = null) : PagingViewHolder<CommentUIModel>(view) {


    /**
     * The avatar click uses this, and it is also passed to buildContentSpan for the comment text,
     * so both lead to the same employee detail call.
     */
    private val employeeClick = object : IAction1<Employee?> {
        override fun call(employee: Employee?) {
            EmployeeHelper.openEmployeeDetail(itemView.context, employee)
        }
    }

    private val imgAction: View = view.findViewById(R.id.imgAction)
    private val txtMain: TextView = view.findViewById(R.id.txtMain)
    private val txtText: TextView = view.findViewById(R.id.txtText)
    private val txtTime: TextView = view.findViewById(R.id.txtTime)
    private val txtDelete: TextView = view.findViewById(R.id.txtDelete)
    private val txtApprove: TextView = view.findViewById(R.id.txtApprove)
    private val imgMain: RoundImageView = view.findViewById(R.id.imgMain)
    private val loadingLayout: LoadingLayout = view.findViewById(R.id.loadingLayout)

    private val translateView : TranslationView = itemView.findViewById(R.id.translateView)
    private val requestActionView : ViewGroup = itemView.findViewById(R.id.requestActionView)
    private val imageContentView : View = itemView.findViewById(R.id.imageContentView)
    private val indLoadGif : LoadingIndicator = itemView.findViewById(R.id.indLoadGif)
    private val socialGifView : SocialGifView = itemView.findViewById(R.id.socialGifView)
    private val viewGifPlayer : ResizeGifImageView = itemView.findViewById(R.id.viewGifPlayer)
    private val socialPhotoView : SocialPhotoView = itemView.findViewById(R.id.socialPhotoView)
    /**
     * Both actions stay null until the owner sets them, and while null the matching taps do
     * nothing.
     */
    private var mediaAction : IAction1<in CommentUIModel?>? = null
    private var removeTranslateAction: IAction1<in CommentUIModel?>? = null


    init {

        imgMain.setOnClickListener {
            employeeClick.call(model?.author)
        }

        itemView.setOnClickListener {
            itemClick?.call(model, false)
        }

        imgAction.setOnClickListener {
            itemClick?.call(model, true)
        }

        txtDelete.setOnClickListener {
            val channelId = model?.channelId
            // Without a comment id the click returns before calling FeedHelper, but a null
            // channelId is still passed through. The false flag here and true in the approve
            // listener are the only difference between the two actions.
            FeedHelper.approveOrDeletePendingComment(itemView.context, false, channelId, model?.comment?.id ?: return@setOnClickListener)
        }

        txtApprove.setOnClickListener {
            val channelId = model?.channelId
            FeedHelper.approveOrDeletePendingComment(itemView.context, true, channelId, model?.comment?.id ?: return@setOnClickListener)
        }

        viewGifPlayer.setOnClickListener {
            mediaAction?.call(model)
        }

        translateView.setOnClickListener {
            // If ShareHelper.validClick() returns false, the tap is dropped.
            if (!ShareHelper.validClick()) return@setOnClickListener

            removeTranslateAction?.call(model)
        }

        socialPhotoView.setShowDetailAction {
            mediaAction?.call(model)
        }

        txtMain.setOnTouchListener(FeedHelper.customTouchForSpan())
        txtText.setOnTouchListener(FeedHelper.customTouchForSpan())
    }

    override fun bindData(model: CommentUIModel) {
        // Empty placeholder items show the skeleton and return here. Real items turn the skeleton
        // off first, which resets the avatar to the profile placeholder before the real image is
        // requested below.
        showLoading(model.isEmpty == true)

        if (model.isEmpty == true) return

        val func = LocalizeFunc()

        val comment = model.comment
        // This is true only when isSynced is exactly true, so null counts as false. It is passed
        // to socialPhotoView.setIsResourceUrl.
        val isCommentOfflineMode = comment.isSynced == true

        val spanBuilder = SpannableStringBuilder()
        val hasMedia = !CollectionHelper.isEmpty(comment.media)
        val commentContentIsEmpty = StringHelper.isEmpty(model.commentContent)
        val hasGif = FeedHelper.hasGifArticle(comment.articleDetails)

        //build "commented on post" message
        val employee = ActionModel(model.postOwner?.fullName ?: "", "feed:")
        val author = LocalizeHelper.employeeAction(itemView.context, model.author)
        // func.feed and func.detail are handed to LocalizeHelper.format. feed builds post text
        // from the comment's group and post ids. detail builds employee text that opens
        // PeopleDetailActivity only for a non-empty id. Each yields "" when FeedHelper returns
        // null.
        func.feed = IFunction1 {
            FeedHelper.feedText(itemView.context, (it as ActionModel?)?.text, comment.groupId, comment.postId) ?: ""
        }

        func.detail = IFunction1 {
            FeedHelper.employeeText(itemView.context, it, IAction1<String?> { empId ->
                if (!empId.isNullOrEmpty()) PeopleDetailActivity.startActivity(itemView.context, empId)
            }) ?: ""
        }

        // The template gets four arguments in order: the author's text and value, then the post
        // owner's text and value.
        val content = LocalizeHelper.strFormat(ShareHelper.getString(itemView, R.string.name_commented_on_name_post),
                author.text, author.value,
                employee.text, employee.value)

        // hasTranslate has three cases. null hides translateView (see below), false shows it with
        // showText(false), and true shows it with showText(true).
        translateView.showText(model.hasTranslate == true)

        LocalizeHelper.format(content, spanBuilder, func)

        txtMain.text = spanBuilder

        txtTime.text = DateHelper.getElapsedTime(itemView.resources, comment.createdOn)
        txtText.text = FeedHelper.buildContentSpan(itemView.context, comment.mentions, model.commentContent, null, 0, employeeClick)

        UIHelper.setPeopleImageView(imgMain as ImageView, EmployeeHelper.getEmployeeImageUrl(model.author))

        if (hasGif) {
            val articleDetail = comment.articleDetails!!
            // The article URL is preferred, and the image URL is used only when it is null.
            val gifUrl = articleDetail.articleUrl ?: articleDetail.imageUrl
            indLoadGif.showIndicator()
            // Clearing the drawable and showing the indicator first keeps a recycled row from
            // showing an earlier GIF while the new one loads. The load callback hides the
            // indicator again.
            viewGifPlayer.setImageDrawable(null)
            socialGifView.setFixedSize(articleDetail.imageWidth, articleDetail.imageHeight)
            ImageHelper.loadImageFromApi(viewGifPlayer as ImageView, gifUrl) { _, _ ->
                indLoadGif.hideIndicator()
            }
        }

        socialPhotoView.bindMedia(comment.media)
        socialPhotoView.setIsResourceUrl(isCommentOfflineMode)

        //Show delete and approve actions for channel admin
        ShareHelper.visibleView(socialGifView as View, hasGif)
        ShareHelper.visibleView(imageContentView, hasMedia)
        ShareHelper.visibleView(requestActionView as View, isChannelAdmin)
        ShareHelper.visibleView(translateView as View, model.hasTranslate != null)

        //Show setting if translate enabled || the comment of the current user
        ShareHelper.visibleView(imgAction, (SettingHelper.isLocalizationEnabled() && !commentContentIsEmpty) || comment.authorId == AuthStore.getInstance().employeeId)
    }

    /**
     * Passing true draws skeleton bars on the three text views, each with a different length
     * argument, plus a gray avatar. Passing false removes them and restores the profile
     * placeholder image.
     */
    fun showLoading(value: Boolean){
        if (value) {
            imgMain.setMainColor(ShareHelper.getColor(itemView.context,R.color.background_loading_color))

            loadingLayout.toggleAnimation(true)
            UIHelper.setLoadingText(txtTime, 20)
            UIHelper.setLoadingText(txtText, 40)
            UIHelper.setLoadingText(txtMain, 60)

            imgMain.setImageResource(R.drawable.bg_gray_round_4)
        } else {
            UIHelper.removeLoadingText(txtTime)

            UIHelper.removeLoadingText(txtMain)
            UIHelper.removeLoadingText(txtText)
            loadingLayout.toggleAnimation(false)

            imgMain.setImageResource(R.drawable.profile_place_holder)
        }
    }

    fun setMediaAction(action: IAction1<in CommentUIModel?>?) {
        mediaAction = action
    }

    fun setRemoveTranslateAction(action: IAction1<in CommentUIModel?>) {
        this.removeTranslateAction = action
    }

}
