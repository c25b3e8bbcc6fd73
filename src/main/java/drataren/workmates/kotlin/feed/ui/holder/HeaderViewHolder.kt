/*
 * Header row of a feed list that pairs a post-type picker with a horizontal strip of the user's
 * channels. Most methods pass straight through to PostTypeView, which holds the writer choice,
 * ghost writers, posting info and post permissions; this holder keeps no state of its own. The
 * dataInfo loads channels into the RecyclerView and then tells the constructor callback whether
 * the loaded collection is non-empty. The init block turns off change animations and sets the
 * kudos-only and time-off flags once, at creation.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import io.reactivex.Observable
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.fragment.ListDataInfo
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.CollectionHelper
import drataren.workmates.R
import drataren.workmates.group.model.GroupPostRestriction
import drataren.workmates.kotlin.channel.model.ChannelInfoModel
import drataren.workmates.kotlin.channel.model.ChannelUIModel
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.channel.ui.HorizontalChannelAdapter
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.model.GhostWriterModel
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.model.PostingInfo
import drataren.workmates.kotlin.feed.ui.view.PostTypeView
import drataren.workmates.kotlin.setting.store.SettingHelper

/**
 * action receives true when the channel collection is non-empty and false otherwise. A null action
 * turns that report off.
 */
class HeaderViewHolder(itemView: View, action : IAction1<in Boolean>?) :
    PagingViewHolder<FeedUIModel>(itemView) {

    //region local
    private val postTypeView: PostTypeView = itemView.findViewById(R.id.postTypeView)
    private val recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerView)
    //endregion

    //region writerId
    val writerId: String?
        get() = postTypeView.getWriterId()
    //endregion

    //region bindData
    override fun bindData(model: FeedUIModel) {
    }
    //endregion

    //region bindGhostWriters
    fun bindGhostWriters(list: List<GhostWriterModel>) {
        postTypeView.updateGhostWriters(list)
    }
    //endregion

    //region setWriterChangedAction
    fun setWriterChangedAction(action: IAction1<in Employee?>) {
        postTypeView.setWriterChangedAction(action)
    }
    //endregion

    //region setPostingInfo
    fun setPostingInfo(postingInfo: PostingInfo, isCompany: Boolean) {
        postTypeView.setPostingInfo(postingInfo, isCompany)
    }
    //endregion

    //region canCreatePost
    fun canCreatePost(restrict : GroupPostRestriction?, canPostAnnouncement : Boolean, canPostNewHire : Boolean, canPostPromotion : Boolean) : Boolean{
        // The answer comes entirely from PostTypeView, given the group restriction and the three
        // permission flags.
        return postTypeView.canCreatePost(restrict, canPostAnnouncement, canPostNewHire, canPostPromotion)
    }
    //endregion

    //region bindPostTypeData
    fun bindPostTypeData(data : ChannelInfoModel, announcement : Boolean, newHire : Boolean, promotion : Boolean){
        // Only the channel info's postRestriction is used.
        postTypeView.bindData(data.postRestriction, announcement, newHire, promotion)
    }
    //endregion

    //region dataInfo
    val dataInfo = object : ListDataInfo<ChannelUIModel>(recyclerView, HorizontalChannelAdapter(), 0){
        override fun source(): Observable<Collection<ChannelUIModel>>? {
            // Asks for the user's channels with ChannelHelper's more-channels item and the value
            // 10.
            return ChannelHelper.obsMyChannels(ChannelHelper.getMoreChannelItem(itemView.resources), 10)
        }

        override fun onDataChanged(data: Collection<ChannelUIModel>) {
            super.onDataChanged(data)
            // super runs first, so the adapter holds the data before the callback fires.
            action?.call(!CollectionHelper.isEmpty(data))
        }
    }
    //endregion

    //region init
    init {
        // Turning off change animations stops the cross-fade when a channel item is updated in
        // place.
        recyclerView
            .let {
                (it.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            }

        // Both settings are read only at creation, so a later change is not reflected until the
        // holder is recreated.
        postTypeView
            .setKudosOnlyTenant(SettingHelper.hasKudos())
        postTypeView
            .setTimeOffEnabled(SettingHelper.isTimeOffEnabled())
    }
    //endregion
}
