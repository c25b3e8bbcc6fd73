/*
 * Paging adapter for feed items that picks a view type per item and builds the matching holder.
 * Empty placeholder items get negative view types that resolve to loading, no-internet or
 * empty-search layouts; every other item defers to FeedHelper for both its type and its holder.
 * The like action, hashtag action, member check and company flag are copied into each FeedHelper
 * holder when it is created, so setHashTagAction and checkMemberInGroup only reach holders created
 * after they are called.
 */
package drataren.workmates.kotlin.feed.ui

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import drataren.android.framework.common.PagingDetectAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.feed.ui.holder.FeedEmptyViewHolder
import drataren.workmates.kotlin.feed.ui.holder.FeedLoadingViewHolder
import drataren.workmates.kotlin.feed.ui.holder.TextViewHolder

internal class FeedAdapter(
    likeAction: IAction1<in Boolean?>? = null,
    private val showReact: Boolean = true, private val isCompany: Boolean = false
) :
    PagingDetectAdapter<FeedUIModel, PagingViewHolder<FeedUIModel>>() {
    /**
     * Kept without the wildcard so it can be handed to holders; the unchecked cast happens in
     * init.
     */
    private val likeAction: IAction1<Boolean?>?
    private var hashTagAction: IAction1<in String?>? = null
    private var checkMember = true

    // View types for empty items: -3 loading, -4 no internet, -5 empty search result
    override fun getViewType(position: Int): Int {
        val item = getItem(position)
        // Example: an empty item with a non-null search maps to -5 whatever its online flag, and
        // an empty item with a null search and online true maps to -3. Non-empty or null items
        // fall through to FeedHelper.
        return item?.takeIf { it.isEmpty }?.run {
            if (search != null) -5 else if (online) -3 else -4
        } ?: FeedHelper.getViewType(getItem(position))
    }

    override fun onViewAttachedToWindow(holder: PagingViewHolder<FeedUIModel>) {
        super.onViewAttachedToWindow(holder)
        // Text holders refresh their reach each time they are attached to the window.
        if (holder is TextViewHolder) holder.updateReach()
    }

    override fun onCreateHolder(
        parent: ViewGroup,
        viewType: Int
    ): PagingViewHolder<FeedUIModel> {
        if (viewType == -3) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_loading_item, parent, false)
            return FeedLoadingViewHolder(view)
        }
        if (viewType == -4) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.no_internet_view, parent, false)
            return FeedEmptyViewHolder(view)
        }
        if (viewType == -5) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_empty_feed, parent, false)
            (view as? LinearLayout)?.gravity = Gravity.NO_GRAVITY
            return FeedEmptyViewHolder(view)
        }
        val holder = FeedHelper.getViewHolder(
            parent, viewType, showReact
        )
        holder.setLikeOnTouchAction(likeAction)
        holder.setHashTagAction(hashTagAction)
        holder.checkMemberInGroup(checkMember)
        holder.setIsCompany(isCompany)
        return holder
    }

    fun checkMemberInGroup(value: Boolean) {
        checkMember = value
    }

    fun setHashTagAction(action: IAction1<in String?>) {
        hashTagAction = action
    }

    init {
        @Suppress("UNCHECKED_CAST")
        this.likeAction = likeAction as IAction1<Boolean?>?
    }
}
