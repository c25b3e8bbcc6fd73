/*
 * Drives the header row of a channel feed, which holds the post composer (PostTypeView),
 * membership and commenting notices, and a pending-items counter that opens RequestFeedActivity.
 * Most public methods only forward to postTypeView. bindChannelInfo stores the counts and the
 * admin flag in fields that the pending-view click listener reads later, so it must run before a
 * click can pass real counts. bindData is empty; the header is updated only through these explicit
 * calls.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.View
import android.widget.TextView
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.group.model.GroupPostRestriction
import drataren.workmates.kotlin.channel.model.ChannelInfoModel
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.model.GhostWriterModel
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.model.PendingParams
import drataren.workmates.kotlin.feed.model.PostingInfo
import drataren.workmates.kotlin.feed.ui.activity.RequestFeedActivity
import drataren.workmates.kotlin.feed.ui.view.PostTypeView
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.utilities.UIHelper

/**
 * The constructor's channelId is what the click listener sends; setChannelId changes only
 * postTypeView, not this property.
 */
class ChannelHeaderViewHolder(val channelId: String?, itemView: View) : PagingViewHolder<FeedUIModel>(itemView) {

    private val pendingView: View
    private val txtPendingNumber: TextView
    private var pendingCount: Int = 0
    private var scheduleCount: Int = 0
    private var commentCount: Int = 0
    private var isAdmin = false
    private val txtPendingText: TextView

    private val postTypeView: PostTypeView
    private val txtChannelMessage: TextView
    private val txtCommentMessage: TextView

    fun visible(value: Boolean) {
        ShareHelper.visibleView(itemView, value)
    }

    fun setChannelId(channelId:String?) {
        postTypeView.setChannelId(channelId)
    }

    fun getWriterId(): String? {
        return postTypeView.getWriterId()
    }

    /**
     * Acts only while the composer is visible, so a composer that is already hidden stays hidden
     * whatever isMember is.
     */
    fun checkShowPostView(isMember: Boolean) {
        if (ShareHelper.isVisibleView(postTypeView))
            ShareHelper.visibleView(postTypeView, isMember)
    }

    fun bindChannelInfo(info: ChannelInfoModel) {
        // True only for a member who is neither admin nor moderator.
        val isModerator = info.isMember && !info.isAdmin && !info.isModerator
        val closedGroup = !info.isMember && !info.isAdmin && !info.isModerator

        pendingCount = info.pendingCount
        scheduleCount = info.scheduleCount
        commentCount = info.pendingCommentCount
        // Moderators get the same treatment as admins in this holder.
        isAdmin = info.isAdmin || info.isModerator
        val totalPending = pendingCount + scheduleCount + commentCount

        // Example: pending 2, scheduled 1, comments 3 shows 1 with the scheduled label for an
        // admin or moderator, and 6 with the pending label for anyone else.
        if (isAdmin){
            txtPendingNumber.text = info.scheduleCount.toString()
            txtPendingText.text = itemView.resources.getString(R.string.Scheduled_Posts)
        }else{
            txtPendingNumber.text = totalPending.toString()
            txtPendingText.text = itemView.resources.getString(R.string.Pending_and_Scheduled_Items)
        }

        UIHelper.setVisibility(txtChannelMessage,closedGroup)
        UIHelper.setVisibility(txtCommentMessage,info.isMember && !info.isCommentingEnabled)
        // && binds tighter than ||, so any scheduled post shows the view to everyone, while
        // pending posts or comments show it only to plain members; an admin with 3 pending and 0
        // scheduled sees nothing.
        UIHelper.setVisibility(pendingView, isModerator && (pendingCount > 0 || commentCount > 0) || scheduleCount > 0)
    }

    fun bindGhostWriters(list: List<GhostWriterModel>) {
        postTypeView.updateGhostWriters(list)
    }

    fun setWriterChangedAction(action: IAction1<in Employee?>) {
        postTypeView.setWriterChangedAction(action)
    }

    fun setPostingInfo(postingInfo: PostingInfo, isCompany: Boolean) {
        postTypeView.setPostingInfo(postingInfo, isCompany)
    }

    fun canCreatePost(restrict: GroupPostRestriction?,
                      canPostAnnouncement: Boolean,
                      canPostNewHire: Boolean,
                      canPostPromotion: Boolean): Boolean {
        return postTypeView.canCreatePost(restrict, canPostAnnouncement, canPostNewHire, canPostPromotion)
    }

    fun bindPostTypeData(data: ChannelInfoModel, announcement: Boolean, newHire: Boolean, promotion: Boolean) {
        postTypeView.bindData(data.postRestriction, announcement, newHire, promotion)
    }

    /**
     * Runs at construction even though it sits after the methods; it assigns all the non-null vals
     * declared above.
     */
    init {
        pendingView = itemView.findViewById(R.id.pendingView)
        txtPendingNumber = itemView.findViewById(R.id.txtNumber)
        txtPendingText = itemView.findViewById(R.id.txtPendingText)

        postTypeView = itemView.findViewById(R.id.postTypeView)
        txtChannelMessage = itemView.findViewById(R.id.txtChannelMessage)
        txtCommentMessage = itemView.findViewById(R.id.txtCommentMessage)

        pendingView.setOnClickListener(View.OnClickListener {
            // Without a channel id the click does nothing.
            if (channelId==null){
                return@OnClickListener
            }

            val params = PendingParams()
            // Admins and moderators open the list with only scheduled items; other users also get
            // the pending posts and comments.
            params.hasPending = !isAdmin
            params.hasComment = !isAdmin
            params.hasSchedule = true
            params.isAdmin = isAdmin
            params.channelId = channelId
            params.pendingCount = pendingCount
            params.scheduleCount = scheduleCount
            params.commentCount = commentCount
            RequestFeedActivity.startActivity(itemView.context, params)
        })

        postTypeView.setKudosOnlyTenant(SettingHelper.hasKudos())
        postTypeView.setTimeOffEnabled(SettingHelper.isTimeOffEnabled())
    }

    /**
     * Left empty, so the FeedUIModel passed by the paging adapter does not affect the header.
     */
    override fun bindData(model: FeedUIModel) {
    }
}
