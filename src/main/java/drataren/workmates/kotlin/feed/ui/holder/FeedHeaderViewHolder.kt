/*
 * Loads one feed post through a reactive source and shows it as the header of a paging list by
 * placing a feed-type view holder inside this holder's item view. The dataInfo source fetches the
 * feed detail and records its privacy restrictions. Its onData then binds the post and passes it
 * on to the data callback. The inner holder is built only once, when the container is still empty,
 * and it takes the like, delete, scroll and hashtag callbacks at that moment, so the setters must
 * be called before the first data arrives. Later emissions only rebind that same inner holder.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.View
import android.view.ViewGroup
import io.reactivex.Observable
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.workmates.kotlin.analytic.store.AnalyticHelper
import drataren.workmates.kotlin.feed.model.CommentUIModel
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.model.PostRestrictModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.feed.ui.activity.FilterFeedActivity
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.social.models.RestrictModel

class FeedHeaderViewHolder(view : View,
                                         channelId : String?,
                                         feedId : String?,
                                         obsChannelInfo: Observable<PostRestrictModel>?,
                                         private var checkMember : Boolean,
                                         private var showRequest : Boolean) : PagingViewHolder<CommentUIModel>(view) {

    //region declare
    private var holder : TextViewHolder? = null
    private var deleteAction : IAction0? = null
    private var dataAction : IAction1<in FeedUIModel>? = null
    private var likeAction : IAction1<in Boolean>? = null
    private var scrollAction: IAction0? = null
    /**
     * Set from the feed's privacies on each emission of the source, and null until the first one.
     */
    var restricts : List<RestrictModel>? = null
        private set
    //endregion

    //region bindData
    override fun bindData(model: CommentUIModel) {}
    //endregion

    //region dataInfo
    val dataInfo = object : DataInfo<FeedUIModel>(){
        override fun source(): Observable<FeedUIModel>? {
            return FeedHelper.obsFeedDetailUI(channelId, feedId, obsChannelInfo)
                ?.map { feedUI ->
                    restricts = feedUI.feed.privacies
                    feedUI
                }
        }

        override fun onData(data: FeedUIModel) {
            bindFeedModel(data)
            dataAction?.call(data)
        }
    }
    //endregion

    //region bindFeedModel
    private fun bindFeedModel(feed : FeedUIModel){
        // A feed with no id is not bound or rebound at all, but onData still passes it to
        // dataAction afterwards.
        if(feed.feed.id == null) return
        val holderView = itemView
        feed.showBundle = false
        feed.showRequest = showRequest
        if(holderView is ViewGroup){
            // An empty container means no inner holder has been added yet. After the first add
            // this branch never runs again, so the view type chosen for the first feed stays for
            // all later emissions.
            if(holderView.childCount == 0) {
                val viewType = FeedHelper.getViewType(feed)
                val holder = FeedHelper.getViewHolder(holderView, viewType, true, true)
                if(holder is AnnouncementViewHolder) holder.setScrollAction(scrollAction)
                if(holder is KudosViewHolder) holder.showFullKudosName()
                AnalyticHelper.addReachPost(feed.feed)
                holder.setLikeOnTouchAction(likeAction)
                holder.setHashTagAction(object : IAction1<Any?>{
                    override fun call(data: Any?) {
                        // The hashtag payload is cast to String and opens the filtered feed screen
                        // with the tag as its search term.
                        val hashTag = data as String
                        val params =  DataParams()
                        params.search = hashTag
                        FilterFeedActivity.startActivity(itemView.context, params)
                    }
                })
                holder.checkMemberInGroup(checkMember)
                holder.setDeleteAction(deleteAction)
                holderView.addView(holder.itemView)
                holder.openDetail(false)
                holder.expandSubView()
                // Kept so later emissions can rebind without recreating the view. If itemView is
                // not a ViewGroup, holder stays null and the two calls below do nothing.
                this.holder = holder
            }
        }
        this.holder?.updateFooterView(feed)
        this.holder?.bindModel(feed)
    }
    //endregion

    //region setDataAction
    fun setDataAction(action : IAction1<in FeedUIModel>){ dataAction = action }
    //endregion

    //region setLikeAction
    fun setLikeAction(action : IAction1<in Boolean>){ likeAction = action }
    //endregion

    //region setDeleteAction
    fun setDeleteAction(action : IAction0){ deleteAction = action }
    //endregion

    //region setScrollAction
    fun setScrollAction(action: IAction0){ scrollAction = action }
    //endregion
}
