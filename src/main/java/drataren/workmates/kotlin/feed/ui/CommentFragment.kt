/*
 * Shows a paged list of pending comments for one channel or for the company feed, and lets the
 * user edit, delete or translate a comment through a bottom-sheet action dialog. Arguments supply
 * the channel id and admin flag; each resume starts the sync actions and subscribes to FeedStore
 * state, so the pending count reaches the header and numberAction, and each pause drops that
 * subscription. List data comes from FeedHelper.obsPendingComment, driven by the base class's
 * syncSubject. Item actions from CommentAdapter set selectedComment, which the dialog buttons and
 * openEditComment then read. Title, header visibility and number may be set before the view
 * exists; they are stored and applied in onAfterInitView.
 */
package drataren.workmates.kotlin.feed.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.SimpleItemAnimator

import com.google.android.material.bottomsheet.BottomSheetDialog

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.fragment.PagingDataInfo
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IAction2
import drataren.workmates.R
import drataren.workmates.group.business.GroupHelper
import drataren.workmates.home.ui.BackHeaderView
import drataren.workmates.kotlin.auth.store.AuthStore
import drataren.workmates.kotlin.feed.action.DeleteCommentAction
import drataren.workmates.kotlin.feed.action.GetPendingScheduleCountAction
import drataren.workmates.kotlin.feed.action.RemoveCommentTranslationAction
import drataren.workmates.kotlin.feed.action.SyncCommentTranslateAction
import drataren.workmates.kotlin.feed.action.SyncPendingCommentAction
import drataren.workmates.kotlin.feed.model.ArticleType
import drataren.workmates.kotlin.feed.model.CommentUIModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity
import drataren.workmates.kotlin.feed.ui.holder.CommentViewHolder
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.fragment.PagingListFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.utilities.Animation.PhotoViewHelper
import drataren.workmates.shared.utilities.NetworkMessageHelper
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper

class CommentFragment: PagingListFragment<CommentUIModel, CommentViewHolder>() {
    private var backHeaderView: BackHeaderView? = null

    /**
     * Subscription to FeedStore state, made on resume and disposed on pause, so the pending count
     * only updates while the fragment is active.
     */
    private var numberDisposable: Disposable? = null
    private var title: String? = ""
    private var channelId: String? = null
    private var isChannelAdmin: Boolean = false
    private var showHeader: Boolean = true
    /**
     * Latest pending count, from setTitleNumber or from store state; while it is still null,
     * onAfterInitView leaves the header number untouched.
     */
    private var number: Int? = null
    /**
     * Receives every pending count computed from store state, so a host can mirror it outside this
     * fragment.
     */
    private var numberAction: IAction1<in Int?>? = null
    private var mainView: ViewGroup? = null
    private var extraView: ViewGroup? = null

    override fun onInitArguments() {
        super.onInitArguments()
        val dataParams = ActivityHelper.getSerializable(arguments)
        isFirst = true

        channelId =  dataParams?.channelId
        // Falls back to false when the arguments carry no params.
        isChannelAdmin =  dataParams?.isChannelAdmin ?: false
    }

    override fun onSwipeRefresh() {
        super.onSwipeRefresh()

        // For the company feed the channel id is replaced by null, so the sync covers company-wide
        // pending comments; onFragmentResume applies the same rule.
        val syncChannelId = if(GroupHelper.isCompanyFeed(channelId)) null else channelId
        SyncPendingCommentAction(syncChannelId).start()
    }

    override fun onFragmentPause() {
        super.onFragmentPause()
        numberDisposable?.dispose()
    }

    override fun onFragmentResume() {
        super.onFragmentResume()

        if (GroupHelper.isCompanyFeed(channelId)) {
            SyncPendingCommentAction(null).start()
        } else {
            SyncPendingCommentAction(channelId).start()
        }
        // Unlike the comment sync, the schedule count is requested with channelId as given, even
        // for the company feed.
        GetPendingScheduleCountAction(channelId).start()

        StoreFactory.getStore(FeedStore::class.java)?.let { store ->
            numberDisposable = ShareHelper.obsStore(store.obsState(), object : IAction1<FeedState?> {
                override fun call(state: FeedState?) {
                    // A null channel or the company feed reads companyInfo; any other id reads its
                    // channelInfos entry. A missing entry or null count yields 0, e.g. an id
                    // absent from channelInfos shows 0 in the header.
                    val channelInfo = if(channelId == null || GroupHelper.isCompanyFeed(channelId)) {
                        state?.companyInfo
                    } else {
                        state?.channelInfos?.get(channelId)
                    }
                    number = channelInfo?.pendingCommentCount ?: 0
                    backHeaderView?.setNumber(number ?: 0)

                    numberAction?.call(number)
                }
            })
        }
    }

    @LayoutRes
    override fun getViewResId(): Int {
        return R.layout.fragment_list
    }

    override fun onAfterInitView(view: View) {
        super.onAfterInitView(view)
        mainView = view.findViewById(R.id.mainView)
        emptyView = view.findViewById(R.id.emptyView)
        extraView = view.findViewById(R.id.extraView)
        backHeaderView = view.findViewById(R.id.backHeaderView)

        // The dialog is created once per view and is lateinit, so an item action that calls
        // commentDialog.show() needs onAfterInitView to have run first.
        commentDialog = BottomSheetDialog(view.context, R.style.WmBottomSheetDialogTheme)
        commentDialog.setContentView(R.layout.social_item_action_dlg_layout)
        separateDialogTranslate = commentDialog.findViewById(R.id.translateSeparator)
        separateDialogEdit = commentDialog.findViewById(R.id.editSeparator)
        txtDialogTranslate = commentDialog.findViewById(R.id.btnTranslate)
        txtDialogDelete = commentDialog.findViewById(R.id.btnDelete)
        txtDialogCancel = commentDialog.findViewById(R.id.btnCancel)
        txtDialogEdit = commentDialog.findViewById(R.id.btnEdit)

        val emptyText = emptyView?.findViewById<TextView>(R.id.txtEmptyText)
        emptyText?.let {
            it.text = LocalizeHelper.format(getString(R.string.There_are_no_Comment_Requests))
        }

        txtDialogEdit?.setOnClickListener {
            commentDialog.dismiss()
            openEditComment()
        }

        txtDialogCancel?.setOnClickListener {
            commentDialog.dismiss()
        }

        txtDialogDelete?.setOnClickListener {
            commentDialog.dismiss()

            // Deletion uses the comment's own channelId and postId, not the fragment's channelId,
            // and does nothing if no comment was selected.
            val selectedComment = this.selectedComment ?: return@setOnClickListener

            DeleteCommentAction(
                channelId = selectedComment.channelId,
                feedId = selectedComment.comment.postId,
                item = selectedComment.comment).start()
        }

        txtDialogTranslate?.setOnClickListener {
            val comment = selectedComment?.comment ?: return@setOnClickListener
            val postId = comment.postId ?: return@setOnClickListener

            // showTranslation records whether the selected item currently shows a translation, so
            // the button toggles: it fetches one only when the offline message is not showing, or
            // else removes the existing one.
            if(!showTranslation) {
                if (!NetworkMessageHelper.isShowOffline()) {
                    val action = SyncCommentTranslateAction(channelId, postId, comment)
                    action.start()
                }
            } else {
                val action = RemoveCommentTranslationAction(channelId, postId, comment)
                action.start()
            }

            commentDialog.dismiss()
        }

        // Applies a count set by setTitleNumber before the view existed.
        number?.let {
            backHeaderView?.showNumber(true)
            backHeaderView?.setNumber(it)
        }

        backHeaderView?.setTitle(title)
        backHeaderView?.setTitleTextSize(20F)
        UIHelper.setVisibility(backHeaderView, showHeader)
        backHeaderView?.setBackAction { closeAction?.call() }

        // With the header hidden, the refresh spinner, list and extra view all start 52dp lower
        // instead.
        if(!showHeader) {
            val paddingTop = UIHelper.convertDpToPx(resources, 52)
            swipeRefreshLayout?.setProgressViewOffset(false, 0, paddingTop)
            recyclerView.setPadding(recyclerView.paddingLeft, paddingTop, recyclerView.paddingRight, recyclerView.paddingBottom)
            extraView?.setPadding(0, paddingTop, 0, 0)
        }

        val paddingRight = UIHelper.convertDpToPx(view, 8)
        recyclerView.addItemDecoration(UIHelper.createItemDecoration(paddingRight))

        (recyclerView.itemAnimator as? SimpleItemAnimator)?.apply {
            supportsChangeAnimations = false
        }
    }

    /**
     * Only SyncPendingCommentAction counts as this list's sync action for the base class.
     */
    override fun isSyncAction(action: ActionBase<*>): Boolean {
        return action is SyncPendingCommentAction
    }

    override fun obsSource(): Observable<Collection<CommentUIModel>>? {
        // syncSubject is passed as a read-only observable, so the helper can listen to sync
        // signals but not emit them.
        return FeedHelper.obsPendingComment(channelId, syncSubject.hide())
    }

    override fun onDataSourceChanged(data: Collection<CommentUIModel>?) {
        super.onDataSourceChanged(data)
        // The list is scrolled back to the top only when data exists and it is already at the top,
        // so a user who has scrolled down keeps their position.
        val pagingDataInfo = dataView as? PagingDataInfo<CommentUIModel>
        if(hasData && pagingDataInfo != null && pagingDataInfo.isOnTop()) {
            pagingDataInfo.scrollToTop()
        }
    }

    private lateinit var commentDialog: BottomSheetDialog
    private var txtDialogTranslate: TextView? = null
    private var separateDialogTranslate: View? = null
    private var separateDialogEdit: View? = null
    private var txtDialogDelete: View? = null
    private var txtDialogCancel: View? = null
    private var txtDialogEdit: View? = null
    private var selectedComment: CommentUIModel? = null
    private var showTranslation: Boolean = false

    override fun createAdapter(): DetectRecyclerAdapter<CommentUIModel, CommentViewHolder> {
        // With isEdit true the item opens the action dialog; otherwise a tap goes straight to the
        // editor, and only for the current user's own synced comments.
        return CommentAdapter(itemAction = object : IAction2<CommentUIModel?, Boolean?> {
            override fun call(item: CommentUIModel?, isEdit: Boolean?) {
                item ?: return
                val isSynced = item.comment.isSynced
                val isOwner = item.comment.authorId == AuthStore.getInstance().employeeId

                if (isEdit == true) {
                    // Translation is offered only when localization is enabled and the comment has
                    // text.
                    val hasTranslation = SettingHelper.isLocalizationEnabled() &&
                            !StringHelper.isEmpty(item.comment.content)
                    val canDelete = (item.comment.permissions?.canDelete == true)

                    // The button label follows the item's current state, so the same button offers
                    // either the original or the translation.
                    showTranslation = item.hasTranslate ?: false
                    txtDialogTranslate?.text =
                            getString(if (showTranslation) R.string.Show_Original else R.string.View_Translation)

                    // Example: the owner of a synced, deletable comment that has text, with
                    // localization enabled, sees both separators plus delete, edit and translate.
                    // An unsynced comment shows delete even without delete permission.
                    ShareHelper.visibleView(separateDialogTranslate, canDelete && hasTranslation)
                    ShareHelper.visibleView(separateDialogEdit, isOwner && canDelete)

                    ShareHelper.visibleView(txtDialogDelete, canDelete || !isSynced)
                    ShareHelper.visibleView(txtDialogEdit, isOwner && isSynced)
                    ShareHelper.visibleView(txtDialogTranslate, hasTranslation)

                    // The dialog opens only if at least one of these holds. Otherwise
                    // selectedComment keeps its earlier value, e.g. for an unsynced comment by
                    // someone else, with no delete permission and no translation.
                    if (canDelete || isOwner || hasTranslation) {
                        selectedComment = item
                        commentDialog.show()
                    }
                } else if (isOwner && isSynced) {
                    selectedComment = item
                    openEditComment()
                }
            }
        }, viewImageAction = object : IAction1<CommentUIModel?> {
            override fun call(item: CommentUIModel?) {
                // Nothing is shown once the fragment is detached from its activity.
                val activity = activity ?: return

                item?.comment?.let { comment ->
                    comment.articleDetails?.let {
                        // Giphy articles show imageUrl, or articleUrl when imageUrl is empty, and
                        // skip any attached media.
                        if (it.type == ArticleType.Giphy) {
                            val img = comment.articleDetails?.imageUrl
                            val imgPath = if (StringHelper.isEmpty(img))
                                comment.articleDetails?.articleUrl
                            else
                                comment.articleDetails?.imageUrl
                            PhotoViewHelper.show(activity, imgPath, null)
                            return
                        }
                    }
                    // Unsynced comments show their first local picture by file path; synced ones
                    // show their first media item through a URL built from its resourceId. An
                    // empty list shows nothing.
                    if (!comment.isSynced) {
                        comment.localCreateInfo?.pictures?.let {
                            if (it.isNotEmpty()) {
                                PhotoViewHelper.show(activity, null, it[0].path)
                            }
                        }
                    } else {
                        comment.media?.let {
                            if (it.isNotEmpty()) {
                                val fileId = it[0].resourceId
                                PhotoViewHelper.show(activity,
                                        WebApiUrl.getResourceUrl(fileId), null, fileId)
                            }
                        }
                    }
                }

            }
        }, isFromGroup = isChannelAdmin, channelId = channelId)
    }

    private fun openEditComment() {
        // Opens FeedDetailActivity on the selected comment with hasComment false. It does nothing
        // when detached or when nothing is selected.
        val context = context ?: return
        val selectedComment = selectedComment ?: return

        val intent = FeedDetailActivity.getIntent(
            context = context,
            channelId = selectedComment.channelId,
            feedId = selectedComment.comment.postId,
            commentId = selectedComment.comment.id,
            hasComment = false
        )
        context.startActivity(intent)
    }

    /**
     * The title is stored so that onAfterInitView applies it if the header does not exist yet.
     */
    fun setTitle(text: String?) {
        this.title = text
        backHeaderView?.setTitle(text)
    }

    /**
     * Stored so onAfterInitView can apply the visibility and the 52dp offset when the view is
     * created later.
     */
    fun showHeader(value: Boolean) {
        this.showHeader = value
        UIHelper.setVisibility(backHeaderView, value)
    }

    fun setNumberAction(action: IAction1<in Int?>) {
        this.numberAction = action
    }

    /**
     * Forces the number visible, showing 0 for a null number. The next store update after resume
     * replaces this value.
     */
    fun setTitleNumber(text: String?, number: Int?) {
        setTitle(text)
        this.number = number
        backHeaderView?.showNumber(true)
        backHeaderView?.setNumber(number ?: 0)
    }
}
