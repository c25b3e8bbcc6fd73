/*
 * Shows a paged, two-column list of announcements with a header search, a three-slot filter bar
 * (author, published status, type) and a floating action menu for posting. The current
 * AnnouncementFilter lives in the filter field and is also emitted on filterSubject, which
 * obsSource combines with the base fragment's sync and network subjects to build the feed. Every
 * search or dialog choice replaces the filter, updates the matching bar slot, then calls
 * updateFilter to republish the filter and start a LATEST sync. Paging, swipe refresh and resume
 * start MORE, LATEST and CHANGED syncs with whatever filter is current at that moment.
 */
package drataren.workmates.kotlin.feed.ui

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.SimpleItemAnimator

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.fragment.PagingDataInfo
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.group.model.GroupPostRestriction
import drataren.workmates.kotlin.auth.store.AuthStore
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.feed.action.SyncAnnouncementFeedAction
import drataren.workmates.kotlin.feed.model.AnnouncementFilter
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.model.PostingInfo
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.feed.ui.dialog.AnnouncementStatusDialog
import drataren.workmates.kotlin.feed.ui.dialog.AnnouncementTypeDialog
import drataren.workmates.kotlin.feed.ui.dialog.CreatedByFilterDialog
import drataren.workmates.kotlin.feed.ui.dialog.CreatedByFilterDialog.CreateByType
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.fragment.PagingListFragment
import drataren.workmates.kotlin.share.model.SyncType
import drataren.workmates.shared.ui.SnackBarMessage
import drataren.workmates.shared.ui.scrolling.DetectScrollRecyclerView
import drataren.workmates.shared.ui.view.HeaderFilterView
import drataren.workmates.shared.utilities.NetworkMessageHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.business.SocialItemHelper
import drataren.workmates.social.timeline.ui.list.SocialActionMenu

/**
 * AnnouncementFeedFragment : fragment for the announcement feed
 */
class AnnouncementFeedFragment : PagingListFragment<FeedUIModel, PagingViewHolder<FeedUIModel>>() {
    /**
     * Assigned in onAfterInitView; the data callbacks and scroll listener touch it, so they must
     * not fire before view setup or the lateinit access throws.
     */
    private lateinit var actionMenu: SocialActionMenu
    private lateinit var filterView: HeaderFilterView
    /**
     * Default label per bar slot, indexed 0 author, 1 status, 2 type; the dialogs read it back
     * with !! when a slot is cleared, so they depend on onAfterInitView having filled it.
     */
    private var filterSource: Array<HeaderFilterView.Filter>? = null

    /**
     * Each edit reassigns this from newFilter() (or a fresh AnnouncementFilter on reset) before
     * setting a field, and the result is then emitted on filterSubject.
     */
    private var filter = AnnouncementFilter();
    /**
     * Seeded with the initial filter so a subscriber from obsSource gets a value at once; later
     * values arrive only through updateFilter.
     */
    private val filterSubject: BehaviorSubject<AnnouncementFilter> = BehaviorSubject.createDefault(filter)


    /**
     * Loads the next page with the current filter so appended items match what the list already
     * shows.
     */
    override fun onSyncNext() {
        super.onSyncNext()
        SyncAnnouncementFeedAction(SyncType.MORE, filter).start()
    }

    override fun onSwipeRefresh() {
        super.onSwipeRefresh()
        // Pull-to-refresh fetches the newest items for the current filter, not the unfiltered
        // feed.
        SyncAnnouncementFeedAction(SyncType.LATEST, filter).start()
    }

    override fun onInitArguments() {
        super.onInitArguments()
        isFirst = true
    }

    override fun onFragmentResume() {
        super.onFragmentResume()

        /* Check to show snack bar */
        if (SocialItemHelper.showPublishAnnouncement) {
            val messageWarning = getString(R.string.No_internet_connection_publish_announcement)
            SocialItemHelper.showPublishAnnouncement = false
            SnackBarMessage.showWarning(messageWarning)
        } else {
            NetworkMessageHelper.isShowOffline()
        }
        // Runs on every resume, whichever message branch was taken.
        SyncAnnouncementFeedAction(SyncType.CHANGED, filter).start()
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_announcement_feed
    }

    override fun getColumnSize(): Int {
        // The same column count is passed to FeedHelper.obsAnnouncementFeed in obsSource.
        return 2
    }

    override fun onBackSearchAction() {
        UIHelper.setVisibility(filterView, false)
    }

    override fun onSearchClickAction() {
        // The filter bar reappears with search only when some filter is set.
        if (filterView.hasFilter()) {
            UIHelper.setVisibility(filterView, true)
        }
    }

    override fun onAfterInitView(view: View) {
        super.onAfterInitView(view)

        /* Setup filter */
        filterSource = arrayOf(
                HeaderFilterView.Filter(getString(R.string.Owned_by_anyone), true),
                HeaderFilterView.Filter(getString(R.string.All_Statuses), true),
                HeaderFilterView.Filter(getString(R.string.All_Types), true))
        emptyView = view.findViewById(R.id.emptyView)
        txtOffline = view.findViewById(R.id.txtOffline)
        actionMenu = view.findViewById(R.id.actionMenu)
        filterView = view.findViewById(R.id.headerFilterView)
        internetView = view.findViewById(R.id.noInternetView)
        emptySearchView = view.findViewById(R.id.emptySearchView)
        view.findViewById<TextView>(R.id.txtEmptyText)?.text = getString(R.string.There_are_no_Announcements)
        headerView?.showBack(true)
        headerView?.showSearch(true)
        filterView.bindFilter(filterSource)
        headerView?.setTitle(getString(R.string.Announcements))
        actionMenu.setActionType(SocialActionMenu.ActionType.ANNOUNCEMENT)

        // Turning off change animations stops a rebound item from cross-fading when its content
        // updates.
        val animator = recyclerView.itemAnimator
        // Height used by the scroll listener below when reacting to scrolling with the action
        // menu.
        val _value = UIHelper.getScrollFABHeight(actionMenu)
        if (animator is SimpleItemAnimator) {
            animator.supportsChangeAnimations = false
        }

        recyclerView.addOnScrollListener(DetectScrollRecyclerView(_value, actionMenu))
        // Slot 0 opens the author dialog, 1 the status dialog, any other index the type dialog;
        // with no context the click is ignored.
        filterView.setItemListener { index, _ ->
            when (index) {
                0 -> openCreateByDialog(this.context ?: return@setItemListener)
                1 -> openStatusDialog(this.context ?: return@setItemListener)
                else -> openTypeDialog(this.context ?: return@setItemListener)
            }
        }

        // Reset discards every criterion, including the search text, by building a default filter.
        filterView.setResetListener {
            filter = AnnouncementFilter()
            updateFilter()
        }

        headerView?.setBackClickAction(object : IAction0 {
            override fun call() {
                closeAction?.call()
            }
        })
    }

    override fun onSearchChangedAction(value: String?) {
        // A null search value is stored as is; updateFilter then takes isSearch from the new
        // filter.
        filter = filter.newFilter()
        filter.search = value
        updateFilter()
    }

    override fun addDataInfo(list: ArrayList<DataInfo<*>>) {
        super.addDataInfo(list)

        /* Posting info for the action menu */
        list.add(
            object : DataInfo<PostingInfo>() {
                override fun source(): Observable<PostingInfo>? {
                    return FeedHelper.obsPostingInfo()
                }

                override fun onData(data: PostingInfo) {
                    actionMenu.setPostingInfo(data, false)
                }
            }
        )

        list.add(object : DataInfo<GroupPostRestriction>() {
            override fun source(): Observable<GroupPostRestriction>? {
                return ChannelHelper.obsMergeChannelPostRestriction()
            }

            // Channel post restrictions and the company announcement setting together decide which
            // menu entries are shown.
            override fun onData(restrictionResp: GroupPostRestriction) {
                actionMenu.updateMenuVisible(
                    restrictionResp,
                    true,
                    SettingHelper.isCompanyAnnouncementEnabled()
                )
            }

        })
    }

    override fun isSyncAction(action: ActionBase<*>): Boolean {
        // Lets the base class pick out announcement sync actions from other actions it observes.
        return action is SyncAnnouncementFeedAction
    }

    override fun obsSource(): Observable<Collection<FeedUIModel>>? {
        // The subjects are passed through hide(), so the feed observable can read them but cannot
        // emit into them.
        return FeedHelper.obsAnnouncementFeed(
                AuthStore.getInstance().employee,
                syncSubject.hide(),
                networkSubject.hide(),
                filterSubject.hide(),
                getColumnSize()
        )
    }

    override fun onDataSourceChanged(data: Collection<FeedUIModel>?) {
        super.onDataSourceChanged(data)
        val paging = dataView as? PagingDataInfo<FeedUIModel>
        // When data changes while the list is already at the top, it scrolls to the top again so
        // items added at the head are visible.
        if (hasData && paging != null && paging.isOnTop()) {
            paging.scrollToTop()
        }
    }

    override fun createAdapter(): DetectRecyclerAdapter<FeedUIModel, PagingViewHolder<FeedUIModel>> {
        return AnnouncementFeedAdapter()
    }

    private fun updateFilter() {
        // Sync state is marked false and emitted before the new filter, so the feed stream sees an
        // unsynced state when the filter arrives; the LATEST sync started last fills it.
        updateSynced(false)
        syncSubject.onNext(false)
        isSearch = filter.isSearch
        filterSubject.onNext(filter)
        SyncAnnouncementFeedAction(SyncType.LATEST, filter).start()
    }

    private fun openTypeDialog(ctx: Context) {
        val dialog = AnnouncementTypeDialog(ctx)

        // Preselects the dialog entry whose typeName equals the stored type; with a null or
        // unmatched value ALL_TYPES stays selected, e.g. a fresh filter opens on ALL_TYPES.
        var currentKey = AnnouncementTypeDialog.AnnounceType.ALL_TYPES
        for (type in AnnouncementTypeDialog.AnnounceType.values()) {
            if (type.typeName == filter.announcementType) {
                currentKey = type
                break
            }
        }
        dialog.setSelectAction(object : IAction1<AnnouncementTypeDialog.AnnounceType?> {
            override fun call(t: AnnouncementTypeDialog.AnnounceType?) {
                filter = filter.newFilter()
                when (t) {
                    // A null choice is treated like ALL_TYPES: the criterion is cleared and slot 2
                    // returns to its default label.
                    null, AnnouncementTypeDialog.AnnounceType.ALL_TYPES -> {
                        filter.announcementType = null
                        filterView.clearCurrentFilter(2)
                        filterView.setCurrentFilterText(2, filterSource!![2].text)
                    }
                    else -> {
                        val value = when (t) {
                            AnnouncementTypeDialog.AnnounceType.NON_MANDATORY_READ -> getString(R.string.Non_Mandatory_Read)
                            AnnouncementTypeDialog.AnnounceType.MANDATORY_READ -> getString(R.string.Mandatory_Read)
                            else -> getString(R.string.All_Types)
                        }
                        filterView.setCurrentFilter(2, value)
                        // Stores typeName, the same key the lookup above matches when the dialog
                        // is reopened.
                        filter.announcementType = t.typeName
                    }
                }
                updateFilter()
            }
        })
        dialog.selectKey(currentKey)
        dialog.show()
    }

    private fun openStatusDialog(ctx: Context) {
        val dialog = AnnouncementStatusDialog(ctx)
        // Same preselection as the type dialog, matched on publishedStatus and falling back to
        // ALL_STATES.
        var currentKey = AnnouncementStatusDialog.StatusType.ALL_STATES
        for (type in AnnouncementStatusDialog.StatusType.values()) {
            if (type.typeName == filter.publishedStatus) {
                currentKey = type
                break
            }
        }
        dialog.setSelectAction(object : IAction1<AnnouncementStatusDialog.StatusType?> {
            override fun call(t: AnnouncementStatusDialog.StatusType?) {
                filter = filter.newFilter()
                when (t) {
                    // Null or ALL_STATES clears the status criterion and restores the slot 1
                    // default label.
                    null, AnnouncementStatusDialog.StatusType.ALL_STATES -> {
                        filter.publishedStatus = null
                        filterView.clearCurrentFilter(1)
                        filterView.setCurrentFilterText(1, filterSource!![1].text)
                    }
                    else -> {
                        val value = when (t) {
                            AnnouncementStatusDialog.StatusType.SCHEDULED -> getString(R.string.Scheduled)
                            AnnouncementStatusDialog.StatusType.PUBLISHED -> getString(R.string.Published)
                            AnnouncementStatusDialog.StatusType.DRAFT -> getString(R.string.Draft)
                            else -> getString(R.string.All_Statuses)
                        }
                        filterView.setCurrentFilter(1, value)
                        // typeName is what the loop above compares against publishedStatus next
                        // time.
                        filter.publishedStatus = t.typeName
                    }
                }
                updateFilter()
            }
        })
        dialog.selectKey(currentKey)
        dialog.show()
    }

    private fun openCreateByDialog(ctx: Context) {
        val dialog = CreatedByFilterDialog(ctx)

        // Preselects by matching the stored author against each CreateByType's typeName,
        // defaulting to OWNED_BY_ANYONE.
        var currentKey = CreateByType.OWNED_BY_ANYONE
        for (type in CreateByType.values()) {
            if (type.typeName == filter.author) {
                currentKey = type
                break
            }
        }

        dialog.setSelectAction(object : IAction1<CreateByType?> {
            override fun call(t: CreateByType?) {
                filter = filter.newFilter()
                when (t) {
                    // Null or OWNED_BY_ANYONE clears the author criterion and restores the slot 0
                    // default label.
                    null, CreateByType.OWNED_BY_ANYONE -> {
                        filter.author = null
                        filterView.clearCurrentFilter(0)
                        filterView.setCurrentFilterText(0, filterSource!![0].text)
                    }
                    else -> {
                        val value = when (t) {
                            CreateByType.NOT_OWNED_BY_ME -> getString(R.string.Not_owned_by_me)
                            CreateByType.OWNED_BY_ME -> getString(R.string.Owned_by_me)
                            else -> getString(R.string.Owned_by_anyone)
                        }
                        // The author is stored as typeName, so reopening the dialog preselects
                        // this choice.
                        filter.author = t.typeName
                        filterView.setCurrentFilter(0, value)
                    }
                }
                updateFilter()
            }
        })
        dialog.selectKey(currentKey)
        dialog.show()
    }
}
