/*
 * Shows one of several feed lists, chosen by the fragment's arguments: an employee's posts, post
 * requests, scheduled posts, pinned posts, favorites, the posts bundled under a notification, or a
 * given set of bundled post ids. onInitArguments turns the arguments into mode flags, and each
 * hook (obsSource, isSyncAction, syncFeed, onSyncNext, onFragmentResume) tests those flags in its
 * own `when` order to pick the data observable and the sync actions to start. BehaviorSubjects
 * carry the search text, the bundle id list and a header count to their consumers. The count
 * reaches the header through a DataInfo registered in addDataInfo, and the store subscriptions
 * feeding it are opened on resume and released on pause.
 */
package drataren.workmates.kotlin.feed.ui

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.SimpleItemAnimator

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

import rx.Subscription

import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.ActionEvent
import drataren.android.framework.database.store.StoreFactory as DatabaseStoreFactory
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.LogHelper
import drataren.android.redux.stores.StoreFactory
import drataren.workmates.R
import drataren.workmates.group.action.GetPendingRequestAction
import drataren.workmates.group.business.GroupHelper
import drataren.workmates.group.store.GroupStore
import drataren.workmates.home.ui.BackHeaderView
import drataren.workmates.kotlin.channel.action.SyncMyChannelAction
import drataren.workmates.kotlin.favorite.action.SyncFavoriteFeedAction
import drataren.workmates.kotlin.feed.action.ClearBundleFeedAction
import drataren.workmates.kotlin.feed.action.GetPendingScheduleCountAction
import drataren.workmates.kotlin.feed.action.SyncBundleFeedAction
import drataren.workmates.kotlin.feed.action.SyncBundleFeedNotificationAction
import drataren.workmates.kotlin.feed.action.SyncEmployeeFeedAction
import drataren.workmates.kotlin.feed.action.SyncFeedAction
import drataren.workmates.kotlin.feed.action.SyncFeedTranslateAction
import drataren.workmates.kotlin.feed.action.SyncRequestFeedAction
import drataren.workmates.kotlin.feed.action.SyncScheduleFeedAction
import drataren.workmates.kotlin.feed.action.UpdatePinPostAction
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.feed.ui.activity.FilterFeedActivity
import drataren.workmates.kotlin.feed.ui.holder.EmptyHeaderViewHolder
import drataren.workmates.kotlin.feed.ui.holder.FooterViewHolder
import drataren.workmates.kotlin.feed.ui.holder.LoadingFeedHolder
import drataren.workmates.kotlin.share.fragment.PagingListFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.model.SyncType
import drataren.workmates.shared.ui.SnackBarMessage
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.timeline.ui.reaction.ReactRecyclerView

class FeedFragment : PagingListFragment<FeedUIModel, PagingViewHolder<FeedUIModel>>() {
    /**
     * Current search text. It is created empty in onAfterInitView, so onSyncNext and
     * onFragmentResume must not read its value before the view is set up.
     */
    private lateinit var filterSubject : BehaviorSubject<String>
    private var headerHolder           : EmptyHeaderViewHolder? = null
    private var footerHolder           : FooterViewHolder<FeedUIModel>? = null
    /**
     * Comes only from the serialized model. A value above zero selects the pinned-feed mode,
     * disables pull-to-refresh and header search, and makes the header show the list size.
     */
    private var pinCount               = 0
    /**
     * Mutable: onSubscribeAction removes unpinned post ids from it and republishes a copy through
     * bundleSubject.
     */
    private var bundleIds              : ArrayList<String>? = null
    private var backHeaderView         : BackHeaderView? = null
    private var isRequest              = false
    private var channelId              : String? = null
    private var isSchedule             = false
    private lateinit var mainView      : ViewGroup
    private lateinit var extraView     : ViewGroup
    private var bundledPostsNotificationId: String? = null
    private var title                  : String? = ""
    private var employeeId             : String? = null
    private var isAdmin                = false
    private var pendingSub             : Subscription? = null
    private var isFavorite             = false
    /**
     * Stored by setTitleNumber so that onAfterInitView can apply it when the view is built after
     * the call.
     */
    private var number                 : Int? = null
    private var sortPinPost            = false
    private var showHeader             = true
    /**
     * Starts at 0, so the count DataInfo emits 0 before any store count arrives.
     */
    private val numberSubject          = BehaviorSubject.createDefault(0)
    private var numberDisposable        : Disposable? = null
    /**
     * Has no initial value, so subscribers get nothing until onInitArguments or onSubscribeAction
     * publishes a list.
     */
    private val bundleSubject          = BehaviorSubject.create<ArrayList<String>>()
    private var numberAction           : IAction1<in Int>? = null

    /**
     * Plain argument keys are read first. A serialized model, when present, then overrides
     * channelId and bundleIds and sets the pin, favorite, sort and notification fields.
     * employeeId, isAdmin, isRequest and isSchedule come only from the plain keys.
     */
    override fun onInitArguments() {
        super.onInitArguments()
        isFirst = true
        channelId = arguments?.getString("channelId")
        employeeId = arguments?.getString("employeeId")
        isAdmin = arguments?.getBoolean("isAdmin") ?: false
        bundleIds = arguments?.getStringArrayList("bundleIds")
        isRequest = arguments?.getBoolean("isRequest") ?: false
        isSchedule = arguments?.getBoolean("isSchedule") ?: false
        ActivityHelper.getSerializable(arguments)?.let { model ->
            channelId = model.channelId
            bundleIds = model.bundleIds
            pinCount = model.pinCount ?: 0
            isFavorite = model.isFavorite ?: false
            sortPinPost = model.sortPinPost ?: false
            bundledPostsNotificationId = model.bundledPostsNotificationId
        }
        // A copy is published, so later removals from bundleIds do not change a list that
        // subscribers already hold.
        bundleIds?.let { bundleSubject.onNext(ArrayList(it)) }
    }

    /**
     * Loads the next page in only four modes, with favorites checked first; request, schedule,
     * pinned and plain channel modes start nothing here. For example, with isFavorite true and
     * bundleIds set, only the favorite sync runs.
     */
    override fun onSyncNext() {
        super.onSyncNext()
        when {
            isFavorite -> SyncFavoriteFeedAction(SyncType.MORE).start()
            bundleIds != null -> SyncBundleFeedAction(bundleIds!!).start()
            employeeId != null -> SyncEmployeeFeedAction(employeeId, false).start()
            bundledPostsNotificationId != null -> SyncBundleFeedNotificationAction(
                bundledPostsNotificationId!!, filterSubject.value, SyncType.MORE).start()
        }
    }

    /**
     * Favorites fetch the latest posts here. syncFeed(true) then covers the request, schedule and
     * employee modes and does nothing in the other modes.
     */
    override fun onSwipeRefresh() {
        super.onSwipeRefresh()
        if (isFavorite) {
            SyncFavoriteFeedAction(SyncType.LATEST).start()
        }
        syncFeed(true)
    }

    /**
     * Releases both count subscriptions so that they stop pushing into numberSubject while the
     * fragment is paused; onFragmentResume opens them again.
     */
    override fun onFragmentPause() {
        super.onFragmentPause()
        pendingSub?.unsubscribe()
        numberDisposable?.dispose()
    }

    /**
     * syncFeed(false) runs in every mode before the mode-specific branch. Branch order matters:
     * favorites win over bundle ids, which win over request or schedule.
     */
    override fun onFragmentResume() {
        super.onFragmentResume()
        syncFeed(false)
        when {
            isFavorite -> SyncFavoriteFeedAction(SyncType.CHANGED).start()
            bundleIds != null -> SyncBundleFeedAction(bundleIds!!).start()
            isRequest || isSchedule -> {
                GetPendingScheduleCountAction(channelId).start()
                if (isAdmin && isRequest) {
                    GetPendingRequestAction(channelId).start()
                    pendingSub = StoreFactory.get(GroupStore::class.java)
                        ?.obsGroupInfo(channelId)
                        ?.subscribe({ numberSubject.onNext(it.postRequestCount) },
                            { LogHelper.error(it) })
                } else {
                    // Example: in schedule mode with a non-company channel, the count is
                    // channelInfos[channelId].scheduleCount, or 0 when there is no entry for the
                    // channel.
                    numberDisposable = DatabaseStoreFactory.getStore(FeedStore::class.java)?.obsState()
                        ?.map { state ->
                            val info = if (GroupHelper.isCompanyFeed(channelId)) state.companyInfo
                            else state.channelInfos[channelId]
                            (if (isRequest) info?.pendingCount else info?.scheduleCount) ?: 0
                        }
                        ?.subscribe({ numberSubject.onNext(it) }, { LogHelper.error(it) })
                }
                // Releases any count subscription held and opens one for the current mode, also
                // starting GetPendingRequestAction in request mode.
                onRefreshNumber()
            }
            // Employee profiles and pinned lists cannot be pulled to refresh; channels are synced,
            // and employee posts are synced with the refresh flag set.
            employeeId != null || pinCount > 0 -> {
                swipeRefreshLayout?.isEnabled = false
                SyncMyChannelAction(true).start()
                if (employeeId != null) SyncEmployeeFeedAction(employeeId, false, true).start()
            }
            bundledPostsNotificationId != null -> SyncBundleFeedNotificationAction(
                bundledPostsNotificationId!!, filterSubject.value, SyncType.CHANGED).start()
        }
    }

    override fun onFragmentDestroy() {
        // Clears the bundle feed before the base teardown runs.
        ClearBundleFeedAction().start()
        super.onFragmentDestroy()
    }

    override fun getViewResId(): Int = R.layout.fragment_feed

    override fun onAfterInitView(view: View) {
        super.onAfterInitView(view)
        // Marked synced only outside the request and schedule modes. The notification, employee
        // and favorite branches below set it back to false.
        updateSynced(!isRequest && !isSchedule)
        mainView = view.findViewById(R.id.mainView)
        extraView = view.findViewById(R.id.extraView)
        // Created here, before the search action at the end of this method can publish into it.
        filterSubject = BehaviorSubject.createDefault("")
        backHeaderView = view.findViewById(R.id.backHeaderView)
        internetView = view.findViewById(R.id.noInternetView)
        emptySearchView = view.findViewById(R.id.emptySearchView)
        loadingHolder = view.findViewById<View>(R.id.placeLoadingView).let {
            LoadingFeedHolder(it)
        }
        // Employee profiles use a different empty view from the other modes.
        emptyView = view.findViewById<View>(
            if (employeeId == null) R.id.emptyView else R.id.txtEmpty)

        // Applies a count that setTitleNumber stored before the view existed.
        number?.let {
            backHeaderView?.showNumber(true)
            backHeaderView?.setNumber(it)
        }
        backHeaderView?.setTitle(title)
        // The header is visible only when there is no employee, showHeader is set, and the list is
        // not favorites.
        UIHelper.setVisibility(backHeaderView, employeeId == null && showHeader && !isFavorite)
        // Search is offered only for plain channel and notification lists; any of request,
        // schedule, bundle ids or pinCount > 0 hides it.
        backHeaderView?.showSearch(!isRequest && !isSchedule && bundleIds == null && pinCount == 0)
        // Only lists without an employee and outside favorites get a header-less setup here. The
        // bundle-id list and the notification list each get a footer driven by their own has-more
        // rule, and both turn off pull-to-refresh.
        when {
            employeeId == null && !isFavorite -> {
                when {
                    bundleIds != null -> {
                        (adapter as? FeedAdapter)?.let { adt ->
                            // more to load while any of the bundled posts is not in the store yet
                            val observable = DatabaseStoreFactory.getStore(FeedStore::class.java)?.obsState()
                                ?.map { state -> bundleIds!!.any { !state.bundleMap.containsKey(it) } }
                            addFooterHolder(adt, observable)
                        }
                        swipeRefreshLayout?.isEnabled = false
                    }
                    bundledPostsNotificationId != null -> {
                        updateSynced(false)
                        (adapter as? FeedAdapter)?.let { adt ->
                            val observable = DatabaseStoreFactory.getStore(FeedStore::class.java)?.obsState()
                                ?.map { state ->
                                    val data = state.bundleFeedMap[bundledPostsNotificationId]
                                    // While searching, hasSearchMore decides instead of hasMore. A
                                    // notification with no entry in bundleFeedMap yields false.
                                    data?.let {
                                        if (isSearch) it.hasSearchMore else it.hasMore
                                    } ?: false
                                }
                            addFooterHolder(adt, observable)
                        }
                        loadingHolder?.toggleLoading(true)
                        swipeRefreshLayout?.isEnabled = false
                    }
                }
            }
            else -> {
                // Reached when employeeId is set or the list is favorites.
                updateSynced(false)
                loadingHolder?.toggleLoading(true)
                (adapter as? FeedAdapter)?.let { adt ->
                    val contentView = FrameLayout(view.context)
                    contentView.layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT)
                    // An empty full-width FrameLayout becomes the adapter header.
                    headerHolder = EmptyHeaderViewHolder(contentView).apply {
                        adt.setHeaderHolder(this)
                    }

                    val observable = DatabaseStoreFactory.getStore(FeedStore::class.java)?.obsState()
                        ?.map { state -> state.employeeFeedMap[employeeId]?.hasMore ?: false }
                    // The footer set here is replaced by the one built below, which also handles
                    // favorites, so that later holder is the one kept in footerHolder and the
                    // adapter.
                    addFooterHolder(adt, observable)
                    val view = LayoutInflater.from(recyclerView.context)
                        .inflate(R.layout.view_loading_item, recyclerView, false)
                    val ob = DatabaseStoreFactory.getStore(FeedStore::class.java)?.obsState()
                        ?.map { state ->
                            when {
                                isFavorite -> state.favoriteFeed.hasMore
                                else -> state.employeeFeedMap[employeeId]?.hasMore ?: false
                            }
                        }
                    // Has-more uses the favorite feed when isFavorite is set, otherwise the
                    // employee's feed entry, with false when that entry is missing.
                    footerHolder = FooterViewHolder<FeedUIModel>(view, ob).apply {
                        adt.setFooterHolder(this)
                    }
                }
            }
        }

        // Centers the no-internet view horizontally on employee profiles.
        if (employeeId != null) (internetView as? LinearLayout)?.gravity = Gravity.CENTER_HORIZONTAL
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.setSupportsChangeAnimations(false)
        // This condition is the exact negation of the header visibility rule above, so the 52dp
        // top offset is applied precisely when backHeaderView is hidden.
        if (!showHeader || employeeId != null || isFavorite) {
            val top = UIHelper.convertDpToPx(resources, 52)
            swipeRefreshLayout?.setProgressViewOffset(false, 0, top)
            extraView.setPadding(0, top, 0, 0)
            recyclerView.setPadding(0, top, 0, 0)
        }

        val emptyTxt1 = emptyView?.findViewById<TextView>(R.id.txtEmptyText)
        val emptyTxt2 = emptyView?.findViewById<TextView>(R.id.txtEmptyTitle)
        val imgView = emptyView?.findViewById<ImageView>(R.id.imgEmpty)
        imgView?.setImageResource(R.drawable.img_empty_feed)
        // Empty-state text follows the same priority: schedule, then request (split by admin),
        // then favorites with an extra title, then pinned, then the default.
        when {
            isSchedule -> emptyTxt1?.text = LocalizeHelper.format(getString(R.string.There_are_no_Scheduled_Posts))
            isRequest -> {
                if (isAdmin) emptyTxt1?.text = LocalizeHelper.format(getString(R.string.There_are_no_Post_Requests))
                else emptyTxt1?.text = LocalizeHelper.format(getString(R.string.There_are_no_Pending_Posts))
            }
            isFavorite -> {
                ShareHelper.visibleView(emptyTxt2, true)
                emptyTxt2?.text = getString(R.string.No_favorited_post)
                emptyTxt1?.text = getString(R.string.You_have_not_added_any_posts)
            }
            pinCount > 0 -> emptyTxt1?.text = getString(R.string.There_are_not_any_featured_posts)
            else -> emptyTxt1?.text = getString(R.string.there_are_no_posts)
        }
        recyclerView.addItemDecoration(UIHelper.createItemDecoration(UIHelper.convertDpToPx(view, 8)))
        // Back uses closeAction when one is set.
        backHeaderView?.setBackAction { closeAction?.call() }
        // A non-empty query switches to search mode, which changes the notification footer's
        // has-more rule. Every query goes into filterSubject, and in notification mode a new sync
        // also starts with that text.
        backHeaderView?.setSearchChangedAction {
            isSearch = !StringHelper.isEmpty(it)
            filterSubject.onNext(it)
            bundledPostsNotificationId?.let { noti ->
                updateSynced(false)
                SyncBundleFeedNotificationAction(noti, it).start()
            }
        }
    }

    /**
     * Hides the progress for any SyncFeedAction. An unpinned post leaves the bundle list, and a
     * copy of the shortened list is republished.
     */
    override fun onSubscribeAction(action: ActionEvent) {
        super.onSubscribeAction(action)
        val act = action.action
        if (act is SyncFeedAction) UIHelper.hideProgress()
        if (act is UpdatePinPostAction) {
            bundleIds?.remove(act.feed.id)
            bundleIds?.let { b -> bundleSubject.onNext(ArrayList(b)) }
        }

        // Only failed translation syncs show the error snackbar.
        if (action.throwable != null && act is SyncFeedTranslateAction) {
            SnackBarMessage.showError(getString(R.string.Translation_is_not_available_at_the_moment))
        }
    }

    /**
     * Registers the footer's DataInfo, when a footer exists, and a DataInfo that forwards each
     * count to the header and to numberAction. hide() exposes numberSubject only as an Observable.
     */
    override fun addDataInfo(list: ArrayList<DataInfo<*>>) {
        super.addDataInfo(list)
        footerHolder?.let { list.add(it.dataInfo) }
        list.add(object : DataInfo<Int>() {
            override fun source(): Observable<Int> = numberSubject.hide()

            override fun onData(data: Int) {
                backHeaderView?.setNumber(data)
                numberAction?.call(data)
            }
        })
    }

    /**
     * Picks the sync action that counts for the current mode, testing flags in this order. Pinned,
     * bundle-id and plain channel lists accept any action.
     */
    override fun isSyncAction(action: ActionBase<*>): Boolean {
        return when {
            employeeId != null -> action is SyncEmployeeFeedAction
            isRequest -> action is SyncRequestFeedAction
            isSchedule -> action is SyncScheduleFeedAction
            isFavorite -> action is SyncFavoriteFeedAction
            bundledPostsNotificationId != null -> action is SyncBundleFeedNotificationAction
            else -> true
        }
    }

    /**
     * The order differs from isSyncAction: pinCount is tested before isFavorite. The bundle-id
     * list is the else case, filtered by both bundleSubject and filterSubject.
     */
    override fun obsSource(): Observable<Collection<FeedUIModel>>? {
        return when {
            employeeId != null -> FeedHelper.obsEmployeeFeed(employeeId!!)
            isRequest -> FeedHelper.obsRequestFeed(channelId, isAdmin, networkSubject)
            isSchedule -> FeedHelper.obsScheduleFeed(channelId, networkSubject)
            pinCount > 0 -> FeedHelper.obsPinFeed(channelId)
            isFavorite -> FeedHelper.obsFavoriteFeed()
            bundledPostsNotificationId != null -> FeedHelper.obsBundleFeed(
                bundledPostsNotificationId!!, filterSubject)
            else -> FeedHelper.obsBundleFeed(channelId, sortPinPost, bundleSubject, filterSubject)
        }
    }

    /**
     * In pinned mode the header count is the list size, for example 3 for three pinned posts, or 0
     * when data is null.
     */
    override fun onDataSourceChanged(data: Collection<FeedUIModel>?) {
        super.onDataSourceChanged(data)
        if (pinCount > 0) {
            backHeaderView?.showNumber(true)
            backHeaderView?.setNumber(data?.size ?: 0)
        }
    }

    /**
     * Also returns true for translation and pin-update actions, which onSubscribeAction handles.
     */
    override fun onFilterAction(action: ActionBase<*>, throwable: Throwable?): Boolean {
        return super.onFilterAction(action, throwable) ||
            action is SyncFeedTranslateAction || action is UpdatePinPostAction
    }

    @Suppress("UNCHECKED_CAST")
    override fun createAdapter(): DetectRecyclerAdapter<FeedUIModel, PagingViewHolder<FeedUIModel>> {
        // The adapter toggles touch interception on the reaction list, treating null as false. Its
        // second argument is false only for the schedule list.
        return FeedAdapter(IAction1 { (recyclerView as? ReactRecyclerView)?.setInterceptOnTouch(it ?: false) },
            !isSchedule).also {
            // Tapping a hashtag opens the filter screen with that hashtag as the search. Nothing
            // happens when the fragment has no context.
            it.setHashTagAction(IAction1 { hash ->
                context?.let { con ->
                    val params = DataParams()
                    params.search = hash
                    FilterFeedActivity.startActivity(con, params)
                }
            })
        }
    }

    /**
     * Only the request, schedule and employee modes sync here. isRefresh reaches only the employee
     * sync.
     */
    private fun syncFeed(isRefresh: Boolean) {
        when {
            isRequest -> SyncRequestFeedAction(channelId).start()
            isSchedule -> SyncScheduleFeedAction(channelId).start()
            employeeId != null -> SyncEmployeeFeedAction(employeeId, false, isRefresh).start()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun addFooterHolder(adt: FeedAdapter, obsSource: Observable<Boolean>?) {
        val view = LayoutInflater.from(recyclerView.context)
            .inflate(R.layout.view_loading_item, recyclerView, false)
        FooterViewHolder<FeedUIModel>(view, obsSource).also {
            footerHolder = it
            adt.setFooterHolder(it)
        }
    }

    /**
     * Releases both count subscriptions before opening one, so at most one source feeds
     * numberSubject. Admins in request mode read postRequestCount from the group store; other
     * request lists read pendingCount, and schedule lists read scheduleCount from the feed store,
     * falling back to 0 when the channel has no entry.
     */
    private fun onRefreshNumber() {
        pendingSub?.unsubscribe()
        numberDisposable?.dispose()
        when {
            isRequest -> {
                GetPendingRequestAction(channelId).start()
                when {
                    isAdmin -> {
                        pendingSub = StoreFactory.get(GroupStore::class.java)
                            ?.obsGroupInfo(channelId)
                            ?.subscribe({ numberSubject.onNext(it.postRequestCount) },
                                { LogHelper.error(it) })
                    }
                    else -> numberDisposable = DatabaseStoreFactory.getStore(FeedStore::class.java)?.obsState()
                        ?.map { state ->
                            if (GroupHelper.isCompanyFeed(channelId)) state.companyInfo.pendingCount
                            else state.channelInfos[channelId]?.pendingCount ?: 0
                        }
                        ?.subscribe({ numberSubject.onNext(it) }, { LogHelper.error(it) })
                }
            }
            else -> numberDisposable = DatabaseStoreFactory.getStore(FeedStore::class.java)?.obsState()
                ?.map { state ->
                    if (GroupHelper.isCompanyFeed(channelId)) state.companyInfo.scheduleCount
                    else state.channelInfos[channelId]?.scheduleCount ?: 0
                }
                ?.subscribe({ numberSubject.onNext(it) }, { LogHelper.error(it) })
        }
    }

    /**
     * The title is stored so that onAfterInitView can apply it when called before the view exists.
     */
    fun setTitle(text: String?) {
        this.title = text
        backHeaderView?.setTitle(text)
    }

    /**
     * Visibility here depends only on employeeId and the given value.
     */
    fun showHeader(value: Boolean) {
        showHeader = value
        UIHelper.setVisibility(backHeaderView, employeeId == null && value)
    }

    /**
     * Receives every count that the count DataInfo delivers.
     */
    fun setNumberAction(action: IAction1<in Int>) {
        numberAction = action
    }

    /**
     * Shows the count at once when the header exists, with null shown as 0. The stored value is
     * applied again in onAfterInitView.
     */
    fun setTitleNumber(text: String?, number: Int?) {
        setTitle(text)
        this.number = number
        backHeaderView?.showNumber(true)
        backHeaderView?.setNumber(number ?: 0)
    }
}
