/*
 * Reads its setup from the serialized arguments, then drives a paged comment list from
 * FeedHelper.obsComment; outside a reply thread the post sits in a FeedHeaderViewHolder set as the
 * adapter's header. Each resume starts syncs for the post, the first comment page, the censored
 * words and, when a commentId was given, that one comment, and paging asks for the page after the
 * last loaded comment. The header, censored words and mention suggestions come in as extra
 * DataInfo streams. Posting either builds a new CommentItem or reuses the one being edited,
 * attaches the single picture and the create info, and starts CreateCommentAction; a post sync
 * that fails or finds the post deleted shows a dialog that finishes the activity.
 */
package drataren.workmates.kotlin.feed.ui

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.ActionEvent
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.home.ui.BackHeaderView
import drataren.workmates.kotlin.auth.store.AuthStore
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.employee.model.EmployeeFilter
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.action.CreateCommentAction
import drataren.workmates.kotlin.feed.action.SyncCensoredWordsAction
import drataren.workmates.kotlin.feed.action.SyncCommentAction
import drataren.workmates.kotlin.feed.action.SyncCommentDetailAction
import drataren.workmates.kotlin.feed.action.SyncFeedDetailAction
import drataren.workmates.kotlin.feed.model.CommentItem
import drataren.workmates.kotlin.feed.model.CommentUIModel
import drataren.workmates.kotlin.feed.model.CreateCommentInfo
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.feed.ui.holder.FeedHeaderViewHolder
import drataren.workmates.kotlin.feed.ui.view.EditCommentGroupView
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.dialog.CameraDialog
import drataren.workmates.kotlin.share.dialog.ConfirmDialog
import drataren.workmates.kotlin.share.fragment.PagingListFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.model.SyncType
import drataren.workmates.shared.model.ApiFileInfo
import drataren.workmates.shared.ui.SnackBarMessage
import drataren.android.common.infrastructure.lifeCycle.ActivityBase
import drataren.workmates.shared.utilities.Animation.PhotoViewHelper
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper

/**
 * The post-detail screen that FeedDetailActivity hosts: the post on top (or, for a reply thread,
 * the replied comment), its comments below and a box to write, edit or delete a comment.
 */
class FeedDetailFragment : PagingListFragment<CommentUIModel, PagingViewHolder<CommentUIModel>>() {
    var channelId: String? = null
    var feedId: String? = null
    /**
     * Not read from the arguments, so it stays false unless set from outside; it only feeds the
     * create info and the pending-approval notice.
     */
    var mustApprovedComment = false

    /**
     * Non-null makes this a reply thread: the title changes, no post header is built, and syncs
     * and new comments are scoped to that comment.
     */
    private var repliedId: String? = null
    /**
     * Comment fetched in detail on resume and passed to obsComment.
     */
    private var commentId: String? = null
    /**
     * Comment to open for editing once it appears in the list; cleared at the first match.
     */
    private var editCommentId: String? = null
    /**
     * True gives the comment box focus when the screen opens.
     */
    private var hasComment = false
    /**
     * False hides the whole comment box.
     */
    private var enableComment = true

    private var backHeaderView: BackHeaderView? = null
    private var checkMember = true
    private var showRequest = false
    /**
     * Non-null only on a post screen; it also decides hasHeader and whether the header's DataInfo
     * is added.
     */
    private var feedHeader: FeedHeaderViewHolder? = null
    private var commentView: View? = null
    private var editView: EditCommentGroupView? = null
    private var btnPost: TextView? = null

    /**
     * Latest censored-word string from FeedStore; while it is empty, postComment skips the censor
     * check.
     */
    private var censoredWords = ""
    /**
     * Local id and file info of the one attached picture; each pick replaces it, and null means
     * none.
     */
    private var picture: Pair<String, ApiFileInfo>? = null
    /**
     * Comment being edited; null means the next post creates a new comment.
     */
    private var editComment: CommentItem? = null
    /**
     * Current mention search; each changed filter is pushed to mentionSubject, a BehaviorSubject,
     * so the mention stream gets the latest filter even when it subscribes later.
     */
    private var mentionFilter = EmployeeFilter()
    private val mentionSubject = BehaviorSubject.create<EmployeeFilter>()

    override fun onInitArguments() {
        super.onInitArguments()
        // Missing arguments leave the ids null and fall back to comments enabled, member check on,
        // no request and no focus.
        val params = ActivityHelper.getSerializable(arguments)
        channelId = params?.channelId
        feedId = params?.feedId
        repliedId = params?.repliedId
        commentId = params?.commentId
        editCommentId = params?.editCommentId
        hasComment = params?.hasComment ?: false
        enableComment = params?.enableComment ?: true
        checkMember = params?.checkMember ?: true
        showRequest = params?.showRequest ?: false
    }

    override fun getViewResId(): Int = R.layout.fragment_feed_detail

    override fun onAfterInitView(view: View) {
        super.onAfterInitView(view)
        backHeaderView = view.findViewById(R.id.backHeaderView)
        commentView = view.findViewById(R.id.commentView)
        editView = view.findViewById(R.id.editCommentGroupView)
        btnPost = view.findViewById(R.id.btnPost)
        emptyView = view.findViewById(R.id.emptyView)

        backHeaderView?.setTitle(getString(if (repliedId == null) R.string.Post else R.string.Replies))
        // Back runs the host's closeAction when one is set, otherwise it finishes the activity.
        backHeaderView?.setBackAction { closeAction?.call() ?: activity?.finish() }

        // The post sits in the list's header row, so it scrolls with the comments.
        if (repliedId == null) {
            // The wrapper becomes a list row, so it needs RecyclerView layout params: full width,
            // with the height of its content.
            val container = FrameLayout(view.context)
            container.layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            // Post-restriction changes are mapped through PostRestrictSource for this fragment; a
            // null stream reaches the header as null.
            val obsChannel = ChannelHelper.obsMergePostRestriction()?.map(PostRestrictSource(this)::invoke)
            val header = FeedHeaderViewHolder(container, channelId, feedId, obsChannel, checkMember, showRequest)
            // Deleting the post from its menu closes the screen.
            header.setDeleteAction(FinishActivityAction(requireActivity()))
            (adapter as? FeedCommentAdapter)?.setHeaderHolder(header)
            // Kept for hasHeader and addDataInfo.
            feedHeader = header
        }

        // With comments disabled the box is hidden, but the listeners below are still attached.
        UIHelper.setVisibility(commentView, enableComment)
        val txtComment = editView?.txtComment
        // Links the mention RecyclerView to the text field and routes the typed search text to
        // searchMention.
        txtComment?.addLinkedElements(view.findViewById<RecyclerView>(R.id.mentionLst), true, false)
        txtComment?.setSearchAction(IAction1 { search -> searchMention(search) })
        if (hasComment) txtComment?.requestFocus()

        view.findViewById<View>(R.id.imgCamera)?.setOnClickListener {
            // The camera dialog needs an ActivityBase; in any other host the tap does nothing.
            val activity = activity as? ActivityBase ?: return@setOnClickListener
            CameraDialog(activity, false, true, false).apply {
                setSelectAction(FileSelectedAction(this@FeedDetailFragment))
            }.show()
        }
        editView?.imgContentView?.setOnClickListener {
            // Tapping the attached picture drops it.
            picture = null
            updatePicture()
        }
        btnPost?.setOnClickListener { postComment() }
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        // Every resume syncs the post, the first comment page (null cursor) and the censored words
        // again.
        SyncFeedDetailAction(channelId, feedId).start()
        SyncCommentAction(feedId, repliedId, false, null).start()
        SyncCensoredWordsAction().start()
        val feed = feedId
        val comment = commentId
        // The single comment is fetched only when both ids are known; the local copies let Kotlin
        // smart-cast the mutable properties.
        if (feed != null && comment != null) SyncCommentDetailAction(feed, comment, repliedId).start()
    }

    override fun onSwipeRefresh() {
        // A refresh repeats the post and first-page syncs, but not the censored words or the
        // single comment.
        super.onSwipeRefresh()
        SyncFeedDetailAction(channelId, feedId).start()
        SyncCommentAction(feedId, repliedId, false, null).start()
    }

    override fun onSyncNext() {
        super.onSyncNext()
        // The last loaded comment's id is the cursor for the next page; with an empty list the
        // cursor is null, the same as the first-page request.
        val last = adapter.lastItem
        SyncCommentAction(feedId, repliedId, false, last?.comment?.id).start()
    }

    override fun onSubscribeAction(action: ActionEvent) {
        super.onSubscribeAction(action)
        val act = action.action
        // A post that is gone closes the screen: the user lost access (the sync fails, e.g. a 403) or it was deleted
        // (a 404, which the sync records in isDeleteByAuthor and ends without an error). Only this screen's post counts.
        if (act is SyncFeedDetailAction && act.feedId == feedId
            && ((action.throwable != null && action.throwable !is java.io.IOException) || act.isDeleteByAuthor)) {
            // Network IOExceptions do not count, so a dropped connection leaves the screen open;
            // without a context no dialog is shown.
            val context = context ?: return
            val dialog = ConfirmDialog(context)
            dialog.setText(getString(R.string.Oops_This_post_has_been_deleted))
            // Only the confirm button is shown; confirm finishes the activity through
            // FinishActivityAction, and the cancel action is a separate
            // FinishActivitySecondAction.
            dialog.showCancel(false)
            dialog.setConfirmAction(FinishActivityAction(requireActivity()))
            dialog.setCancelAction(FinishActivitySecondAction(requireActivity()))
            dialog.show()
        }
    }

    override fun onFilterAction(action: ActionBase<*>, throwable: Throwable?): Boolean {
        // Returns true for SyncFeedDetailAction as well as for whatever the base filter matches.
        return super.onFilterAction(action, throwable) || action is SyncFeedDetailAction
    }

    override fun isSyncAction(action: ActionBase<*>): Boolean {
        // Only comment syncs count as the list's own sync actions; the post, censored-word and
        // detail syncs do not.
        return action is SyncCommentAction
    }

    // The post in the header row is data too: the list shows with no comments yet.
    override fun hasHeader(): Boolean = feedHeader != null

    override fun addDataInfo(items: ArrayList<DataInfo<*>>) {
        super.addDataInfo(items)
        // The header's data is registered only on a post screen.
        feedHeader?.let { items.add(it.dataInfo) }
        // FeedStore state is mapped to its censored-word string; if the store or its stream is
        // missing, no entry is added.
        StoreFactory.getStore(FeedStore::class.java)?.obsState()?.map(CensoredWordsSource::invoke)?.let { obs ->
            items.add(object : DataInfo<String>() {
                override fun source(): Observable<String>? = obs
                override fun onData(data: String) {
                    censoredWords = data
                }
            })
        }
        // Mention results follow mentionSubject; hide() exposes only the observable side, so
        // filters can be pushed only from searchMention.
        EmployeeHelper.obsMentionEmployees(mentionSubject.hide())?.map(PeopleSource::invoke)?.let { obs ->
            items.add(object : DataInfo<List<drataren.workmates.people.models.PeopleUIModel>>() {
                override fun source() = obs
                override fun onData(data: List<drataren.workmates.people.models.PeopleUIModel>) {
                    editView?.txtComment?.initMentionLst(data)
                }
            })
        }
    }

    override fun obsSource(): Observable<Collection<CommentUIModel>>? {
        // A null feedId is sent as an empty string.
        return FeedHelper.obsComment(channelId, feedId ?: "", commentId, repliedId,
            AuthStore.getInstance().employeeId)
    }

    override fun onDataSourceChanged(items: Collection<CommentUIModel>?) {
        super.onDataSourceChanged(items)
        // A comment opened for editing fills the box once it is loaded.
        val id = editCommentId ?: return
        // Waits until the edited comment is in the list; without a match editCommentId stays set
        // for the next update.
        val item = items?.firstOrNull { it.comment.id == id } ?: return
        // Cleared at once, so later list updates do not overwrite what the user is typing.
        editCommentId = null
        editComment = item.comment
        editView?.txtComment?.setText(item.comment.content)
        editView?.txtComment?.requestFocus()
    }

    override fun createAdapter(): DetectRecyclerAdapter<CommentUIModel, PagingViewHolder<CommentUIModel>> {
        return FeedCommentAdapter(channelId, feedId, repliedId,
            IAction1 { item -> item?.let { showCommentMenu(it) } },
            IAction1 { item -> item?.let { showCommentMedia(it) } },
            IAction1 { item ->
                // Replying opens the comment's thread.
                val comment = item?.comment ?: return@IAction1
                val params = drataren.workmates.kotlin.share.model.DataParams()
                params.repliedId = comment.id
                // A comment with no permissions allows replies by default.
                params.enableComment = comment.permissions?.canReply ?: true
                context?.let {
                    drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity.startActivity(it, channelId, feedId, params)
                }
            })
    }

    /**
     * Called by FileSelectedAction with the picked picture; a comment holds one picture.
     */
    fun addPictures(localId: String, info: ApiFileInfo) {
        picture = Pair(localId, info)
        updatePicture()
    }

    private fun updatePicture() {
        // The attachment area shows whenever a picture is set, even one without a path.
        UIHelper.setVisibility(editView?.attachContentView, picture != null)
        val img = editView?.imgContentView ?: return
        // Old thumbnails are removed first, so the container holds at most one image.
        img.removeAllViews()
        picture?.second?.path?.let { path ->
            val image = android.widget.ImageView(img.context)
            // An 80dp square, cropped to fill.
            image.layoutParams = ViewGroup.LayoutParams(UIHelper.convertDpToPx(img, 80), UIHelper.convertDpToPx(img, 80))
            image.scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
            image.setImageURI(android.net.Uri.fromFile(java.io.File(path)))
            img.addView(image)
        }
    }

    private fun searchMention(search: String?) {
        // A null search counts as empty text.
        val text = search?.trim() ?: ""
        val old = mentionFilter.search
        // The first search always goes out; later ones only when EmployeeHelper reports that the
        // text changed, so the same text does not build a new filter.
        if (old == null || EmployeeHelper.hasSearchChanged(old, text)) {
            mentionFilter = FeedHelper.searchMention(mentionFilter, SyncType.LATEST, channelId, SearchFilterAction(text))
            mentionSubject.onNext(mentionFilter)
        }
    }

    private fun postComment() {
        val feed = feedId ?: return
        val txtComment = editView?.txtComment ?: return
        val content = txtComment.contentTxt?.trim() ?: ""
        // Needs text or a picture: for example "  " trims to empty, and with no picture nothing is
        // posted.
        if (StringHelper.isEmpty(content) && picture == null) return

        // The censor check runs only when it is enabled in settings and censored words have
        // arrived; a failing check keeps the text in the box.
        if (SettingHelper.isPostCensoringEnabled() && !StringHelper.isEmpty(censoredWords)
            && !txtComment.checkWordCensoring(censoredWords)) {
            SnackBarMessage.showError(getString(R.string.your_comment_contains_inappropriate_words))
            return
        }

        // An edit reuses the loaded CommentItem with its ids and author; a new comment gets a
        // unique temporary id and points at the post, channel, author and replied comment.
        val item = editComment ?: CommentItem().apply {
            tmpId = StringHelper.createUniqueString()
            postId = feed
            groupId = channelId
            authorId = AuthStore.getInstance().employeeId
            refCommentId = repliedId
        }
        item.content = content
        // Mentions are extracted from the final text each time, so mentions removed in an edit
        // drop out.
        item.mentions = FeedHelper.extractMentions(content)
        // CreateCommentAction sends only a comment that carries its create info, an edit too.
        item.localCreateInfo = CreateCommentInfo().apply {
            feedId = feed
            mustApproved = mustApprovedComment
            // The picture's local id is written into its ApiFileInfo before sending; with no
            // picture the list is null, on an edit too.
            pictures = picture?.let { p -> arrayListOf(p.second.also { it.id = p.first }) }
        }
        // Set on the reused item only when editing.
        if (editComment != null) item.isCommentEdited = true
        CreateCommentAction(channelId, feed, item, repliedId).start()

        // The pending-approval notice shows only for new comments, not for edits.
        if (editComment == null && mustApprovedComment) {
            SnackBarMessage.showNotification(
                getString(R.string.Your_comment_has_been_submitted_and_is_pending_approval_by_an_admin_or_a_moderator))
        }
        // Edit mode, picture, thumbnail, text and keyboard are all reset right after the action
        // starts, before its result is known.
        editComment = null
        picture = null
        updatePicture()
        txtComment.setText(null)
        UIHelper.hideKeyboard(txtComment)
    }

    private fun showCommentMenu(item: CommentUIModel) {
        val context = context ?: return
        val comment = item.comment
        val isOwner = comment.authorId == AuthStore.getInstance().employeeId
        // An unsynced comment can be deleted whatever its permissions say.
        val canDelete = comment.permissions?.canDelete == true || !comment.isSynced
        // Owners of synced comments get Edit, plus Delete when allowed; anyone else goes straight
        // to the delete confirmation when allowed, and otherwise nothing happens.
        if (isOwner && comment.isSynced) {
            // The owner edits in the box; deleting is offered there as a second action.
            val dialog = ConfirmDialog(context)
            dialog.setText(comment.content ?: "")
            dialog.setActionText(getString(R.string.Edit))
            dialog.setConfirmAction {
                // Edit mode starts here; postComment then reuses this item instead of creating a
                // new one.
                editComment = comment
                editView?.txtComment?.setText(comment.content)
                editView?.txtComment?.requestFocus()
            }
            if (canDelete) {
                dialog.showActionView2(true)
                dialog.setActionText2(getString(R.string.Delete))
                dialog.setConfirmAction2 { confirmDelete(comment) }
            }
            dialog.show()
        } else if (canDelete) {
            confirmDelete(comment)
        }
    }

    private fun confirmDelete(comment: CommentItem) {
        val context = context ?: return
        val dialog = ConfirmDialog(context)
        dialog.setTitle(getString(R.string.Delete_Comment))
        dialog.setText(getString(R.string.Delete_Comment_Desc))
        dialog.setActionText(getString(R.string.Delete))
        // DeleteCommentTapAction carries out the deletion once the user confirms.
        dialog.setConfirmAction(DeleteCommentTapAction(this, comment))
        dialog.show()
    }

    private fun showCommentMedia(item: CommentUIModel) {
        val activity = activity ?: return
        val comment = item.comment
        val article = comment.articleDetails
        // A link preview opens its image, or the article URL when the image URL is empty.
        if (article != null) {
            PhotoViewHelper.show(activity, if (StringHelper.isEmpty(article.imageUrl)) article.articleUrl else article.imageUrl, null)
            return
        }
        // Unsynced comments show the local file from their create info; synced ones load their
        // first media item by resource URL.
        if (!comment.isSynced) {
            comment.localCreateInfo?.pictures?.firstOrNull()?.let { PhotoViewHelper.show(activity, null, it.path) }
        } else {
            comment.media?.firstOrNull()?.let {
                PhotoViewHelper.show(activity, drataren.workmates.shared.business.WebApiUrl.getResourceUrl(it.resourceId), null, it.resourceId)
            }
        }
    }
}
