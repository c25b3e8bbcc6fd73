/*
 * Binds one CommentUIModel to a feed comment row, and also serves reply rows, which get a smaller
 * avatar and an indent. The constructor looks up each view once, resolves three colors and
 * attaches every click listener; bindData then stores the model and sets text, images, colors and
 * visibility from it. The listeners read the model field when tapped, so they act on the row's
 * latest bind, and before the first bind they pass null. Callers inject the like, media, reply and
 * remove-translation callbacks through setters after construction; a callback that was never set
 * makes its tap do nothing.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.CollectionHelper
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.auth.store.AuthHelper
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.model.CommentUIModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity
import drataren.workmates.shared.ui.LoadingIndicator
import drataren.workmates.shared.ui.media.ResizeGifImageView
import drataren.workmates.shared.ui.media.RoundImageView
import drataren.workmates.shared.ui.view.TranslationView
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.timeline.ui.list.SocialGifView
import drataren.workmates.social.timeline.ui.list.SocialPhotoView
import drataren.workmates.social.timeline.ui.reaction.LikeDetailsActivity

class FeedCommentViewHolder(itemView: View
                            , isReplied: Boolean
                            , itemClick: IAction1<in CommentUIModel?>? = null): PagingViewHolder<CommentUIModel>(itemView) {

  /**
   * These callbacks are read only when a tap happens, so a setter can be called before or after
   * bindData.
   */
  private var likeAction: IAction1<in CommentUIModel?>? = null
  private var repliedAction: IAction1<in CommentUIModel?>? = null
  private var mediaAction: IAction1<in CommentUIModel?>? = null
  private var removeTranslateAction: IAction1<in CommentUIModel?>? = null

  private val mainView: View
  private val likeView: View
  private val txtSub: TextView
  private val replyView: View
  private val txtMain: TextView
  private val txtLike: TextView
  private val imgLike: ImageView
  private val imgAction: ImageView
  private val imgMain: RoundImageView
  private val emptyLineView: View
  private val likeContainer: View
  private val txtReactCount: TextView
  private val txtReplyCount: TextView
  private val imageContentView: View
  private val txtElapsedTime: TextView
  private val indLoadGif: LoadingIndicator
  private val socialGifView: SocialGifView
  private val translateView: TranslationView
  private val viewGifPlayer: ResizeGifImageView
  private val socialPhotoView: SocialPhotoView

  /**
   * This is the constructor's callback, stored through an unchecked cast from the in-projected
   * type so that call(model) compiles; any IAction1 that accepts CommentUIModel? still accepts
   * that argument.
   */
  private val itemClick: IAction1<CommentUIModel?>?

  private val primaryColor: Int
  private val textColor: Int
  private val secondColor: Int
  init {
    @Suppress("UNCHECKED_CAST")
    this.itemClick = itemClick as IAction1<CommentUIModel?>?

    mainView = itemView.findViewById(R.id.mainView)
    likeView = itemView.findViewById(R.id.likeView)
    txtSub = itemView.findViewById(R.id.txtSub)
    replyView = itemView.findViewById(R.id.replyView)
    txtMain = itemView.findViewById(R.id.txtMain)
    txtLike = itemView.findViewById(R.id.txtLike)
    imgLike = itemView.findViewById(R.id.imgLike)
    imgAction = itemView.findViewById(R.id.imgAction)
    imgMain = itemView.findViewById(R.id.imgMain)
    emptyLineView = itemView.findViewById(R.id.emptyLineView)
    likeContainer = itemView.findViewById(R.id.likeContainer)
    txtReactCount = itemView.findViewById(R.id.txtReactCount)
    txtReplyCount = itemView.findViewById(R.id.txtReplyCount)
    imageContentView = itemView.findViewById(R.id.imageContentView)
    txtElapsedTime = itemView.findViewById(R.id.txtElapsedTime)
    indLoadGif = itemView.findViewById(R.id.indLoadGif)
    socialGifView = itemView.findViewById(R.id.socialGifView)
    translateView = itemView.findViewById(R.id.translateView)
    viewGifPlayer = itemView.findViewById(R.id.viewGifPlayer)
    socialPhotoView = itemView.findViewById(R.id.socialPhotoView)

    primaryColor = ShareHelper.getColor(itemView.context, R.color.colorPrimary)
    textColor = ShareHelper.getColor(itemView.context, R.color.text_primary_color)
    secondColor = ShareHelper.getColor(itemView.context, R.color.text_second_color)

    // In reply rows the avatar becomes 32dp square with a 16dp corner radius, and the row gets an
    // 8dp left indent; top-level rows keep their layout sizes.
    if (isReplied) {
      val layoutParams = imgMain.layoutParams
      val size = UIHelper.convertDpToPx(itemView, 32)
      val padding = UIHelper.convertDpToPx(itemView, 8)
      val radius = UIHelper.convertDpToPx(itemView, 16)

      layoutParams.width = size
      layoutParams.height = size
      mainView.setPadding(padding, 0, 0, 0)
      imgMain.setRadiusSize(radius)
    }
    // Both the avatar and the author name open the same profile screen.
    imgMain.setOnClickListener {
      openEmployeeDetail()
    }

    txtMain.setOnClickListener {
      openEmployeeDetail()
    }

    // The like summary opens the list of likers, and nothing happens when the model or comment id
    // is missing.
    likeView.setOnClickListener {
      val commentId = model?.comment?.id
      if (commentId != null) {
        LikeDetailsActivity.startActivity(it.context, commentId)
      }
    }

    imgAction.setOnClickListener {
      this.itemClick?.call(model)
    }

    replyView.setOnClickListener {
      repliedAction?.call(model)
    }

    viewGifPlayer.setOnClickListener {
      mediaAction?.call(model)
    }

    likeContainer.setOnClickListener {
      likeAction?.call(model)
    }

    // The tap is dropped whenever ShareHelper.validClick() returns false.
    translateView.setOnClickListener {
      if (!ShareHelper.validClick()) return@setOnClickListener

      removeTranslateAction?.call(model)
    }

    // This uses the raw comment.replyCount, not the count shown on screen. It opens the thread
    // only with at least one reply, and it allows replying only when permissions grant it, so null
    // permissions mean no reply box.
    txtReplyCount.setOnClickListener {
      val comment = model?.comment

      if(comment  != null && comment.replyCount >= 1) {
        val params = DataParams()
        params.repliedId = comment.id
        params.enableComment =  comment.permissions?.canReply ?: false
        FeedDetailActivity.startActivity(itemView.context, comment.groupId, comment.postId, params)
      }
    }

    // Taps on a photo go to the same mediaAction as taps on the GIF player.
    socialPhotoView.setShowDetailAction( {
      mediaAction?.call(model)
    })

    // This custom touch handler lets taps reach the clickable mention spans built into txtSub.
    txtSub.setOnTouchListener(FeedHelper.customTouchForSpan())
  }

  override fun bindData(model: CommentUIModel) {
    this.model = model
    val comment = model.comment

    val synced = comment.isSynced
    val loginUser = AuthHelper.isLoginUser(comment.authorId)
    val hasMedia = !CollectionHelper.isEmpty(comment.media)
    val canDelete = comment.permissions?.canDelete ?: false
    val empty = StringHelper.isEmpty(model.commentContent)
    val hasGifArticle = FeedHelper.hasGifArticle(comment.articleDetails)
    val createdTime = DateHelper.getElapsedTime(itemView.resources, comment.createdOn)
    // When the thread is already showing replies, one is subtracted. For example, replyCount 3
    // with showReply gives 2 and a plural label, while 2 gives 1 and "View reply" if isPlural(1)
    // is false.
    val replyCount = if (model.showReply) comment.replyCount - 1 else comment.replyCount
    val replyLabel = if (ShareHelper.isPlural(replyCount)) R.string.View_number_replies else R.string.View_reply

    // The drawable is cleared first so an image from an earlier bind does not stay visible while
    // the new GIF loads. The source is articleUrl, falling back to imageUrl, and the loading
    // indicator is hidden in the load callback.
    if (hasGifArticle) {
      val articleDetails = comment.articleDetails!!
      val gifImage = (articleDetails.articleUrl ?: articleDetails.imageUrl)

      indLoadGif.showIndicator()
      viewGifPlayer.setImageDrawable(null)
      socialGifView.setFixedSize(articleDetails.imageWidth, articleDetails.imageHeight)
      ImageHelper.loadImageFromApi(viewGifPlayer,  gifImage) { _, _ ->
        indLoadGif.hideIndicator()
      }
    }
    // Media is bound even when the list is empty; imageContentView's visibility, set below,
    // decides whether it appears.
    socialPhotoView.bindMedia(comment.media)
    socialPhotoView.setIsResourceUrl(synced)

    txtReactCount.text = comment.likeCount.toString()
    // hasTranslate acts as a tri-state: null hides translateView entirely, and true or false picks
    // which text it shows.
    translateView.showText(model.hasTranslate ?: false)
    txtMain.text = EmployeeHelper.getFullName(itemView.context, model.author)

    txtSub.text = FeedHelper.buildContentSpan(itemView.context, comment.mentions, model.commentContent, null, 0, { employee ->
      EmployeeHelper.openEmployeeDetail(itemView.context, employee)
    })
    UIHelper.setPeopleImageView(imgMain, EmployeeHelper.getEmployeeImageUrl(model.author))
    txtReplyCount.text = String.format(ShareHelper.getString(itemView, replyLabel), replyCount)

    if (comment.isCommentEdited) {
      txtElapsedTime.text = createdTime + " " + ShareHelper.getString(itemView, R.string.edited)
    } else {
      txtElapsedTime.text = createdTime
    }

    if (comment.isLikedByLoggedInUser) {
      txtLike.setTextColor(primaryColor)
      imgLike.setImageResource(R.drawable.react_like)
    } else {
      txtLike.setTextColor(secondColor)
      imgLike.setImageResource(R.drawable.react_unlike)
    }

    // Authors who are inactive or missing are drawn in the secondary color, matching
    // openEmployeeDetail, which ignores taps on them.
    txtMain.setTextColor(if (model.author?.isActive == true) textColor else secondColor)

    ShareHelper.setAlphaView(itemView, synced)
    ShareHelper.visibleView(socialGifView, hasGifArticle)
    ShareHelper.visibleView(imageContentView, hasMedia)
    ShareHelper.visibleView(likeView,  comment.likeCount > 0)
    ShareHelper.enableView(likeContainer, model.allowAction)
    // The divider line is shown only when isLast is null, not when it is true or false.
    ShareHelper.visibleView(emptyLineView, model.isLast == null)
    ShareHelper.visibleView(translateView, model.hasTranslate != null)
    ShareHelper.visibleView(replyView, comment.permissions?.canReply ?: false)
    ShareHelper.visibleView(txtSub, !StringHelper.isEmpty(model.commentContent))
    // The reply count needs a positive adjusted count and either no isParent flag or replies
    // already showing.
    ShareHelper.visibleView(txtReplyCount, replyCount > 0 && (model.isParent == null || model.showReply))
    // The action icon shows for the author's own comment, for deletable comments, or for non-empty
    // text when localization is enabled.
    ShareHelper.visibleView(imgAction, loginUser || canDelete || (!empty && SettingHelper.isLocalizationEnabled()))
  }

  /**
   * This returns silently when there is no model, no author or an inactive author.
   */
  private fun openEmployeeDetail() {
    val employee = model?.author ?: return
    if (!employee.isActive) {
      return
    }

    PeopleDetailActivity.startActivity(itemView.context, employee.id)
  }

  /**
   * The setters only store callbacks; passing null to the media or reply setter turns that tap
   * off.
   */
  fun setLikeAction(action: IAction1<in CommentUIModel?>) {
    likeAction = action
  }

  fun setMediaAction(action: IAction1<in CommentUIModel?>?) {
    mediaAction = action
  }

  fun setRepliedAction(action: IAction1<in CommentUIModel?>?) {
    repliedAction = action
  }

  fun setRemoveTranslateAction(action: IAction1<in CommentUIModel?>) {
    removeTranslateAction = action
  }
}
