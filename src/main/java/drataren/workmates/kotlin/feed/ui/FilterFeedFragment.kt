/*
 * Shows a paged list of feed posts for the home feed, the company channel or one group channel,
 * with optional keyword search and filters by post type and by poster. The current FeedFilter is
 * pushed through filterSubject into obsSource. Each filter change builds a new FeedFilter, starts
 * a LATEST SyncFeedAction and emits the filter. Outside search-only mode, a home or channel header
 * holder reports the selected writer through writerSubject. addDataInfo combines that writer id
 * with feed, channel and employee store state to bind posting targets, ghost writers and post
 * permissions into the headers. onAfterInitView reads searchOnly and allowSearch, which
 * onInitArguments sets.
 */
package drataren.workmates.kotlin.feed.ui

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.SimpleItemAnimator

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.Date

import kotlin.Triple

import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.ActionEvent
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.function.IAction0
import drataren.android.framework.helper.CollectionHelper
import drataren.workmates.R
import drataren.workmates.group.model.GroupPostRestriction
import drataren.workmates.group.model.constants.MemberType
import drataren.workmates.kotlin.analytic.store.AnalyticHelper
import drataren.workmates.kotlin.auth.store.AuthStore
import drataren.workmates.kotlin.channel.action.SyncChannelColorAction
import drataren.workmates.kotlin.channel.action.SyncMyChannelAction
import drataren.workmates.kotlin.channel.model.ChannelInfoModel
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.model.GhostWriterChannel
import drataren.workmates.kotlin.employee.model.GhostWriterModel
import drataren.workmates.kotlin.employee.model.GhostWriterRestriction
import drataren.workmates.kotlin.employee.model.PostAdministratorSetting
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.feed.action.DeleteSearchDataAction
import drataren.workmates.kotlin.feed.action.GetPendingScheduleCountAction
import drataren.workmates.kotlin.feed.action.SyncFeedAction
import drataren.workmates.kotlin.feed.action.SyncFeedTranslateAction
import drataren.workmates.kotlin.feed.model.FeedFilter
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.model.PostingInfo
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.feed.ui.activity.FilterFeedActivity
import drataren.workmates.kotlin.feed.ui.holder.ChannelHeaderViewHolder
import drataren.workmates.kotlin.feed.ui.holder.HeaderViewHolder
import drataren.workmates.kotlin.feed.ui.holder.LoadingFeedHolder
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.fragment.PagingListFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.model.DetectChangedModel2
import drataren.workmates.kotlin.share.model.SyncType
import drataren.workmates.setting.store.SettingStore
import drataren.workmates.shared.ui.SnackBarMessage
import drataren.workmates.shared.ui.view.HeaderFilterView
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.timeline.ui.list.PeopleFilterDialog
import drataren.workmates.social.timeline.ui.list.PostFilterDialog
import drataren.workmates.social.timeline.ui.reaction.ReactRecyclerView

class FilterFeedFragment : PagingListFragment<FeedUIModel, PagingViewHolder<FeedUIModel>>() {
    /**
     * Set only for the home feed when Workmates or Kudos is enabled. It stays null in channel
     * modes and in search-only mode, so canCreatePost and the home DataInfo check it before use.
     */
    private var headerHolder: HeaderViewHolder? = null
    /**
     * Set only in company or group channel mode, which the if/else in onAfterInitView keeps apart
     * from headerHolder. Its presence picks the channel branch of addDataInfo.
     */
    private var channelHeaderHolder: ChannelHeaderViewHolder? = null

    /**
     * Wraps the emptyHeaderView from the layout. It receives the same bindings as
     * channelHeaderHolder, but it is visible only while the list has no data.
     */
    private var emptyChannelHeaderHolder: ChannelHeaderViewHolder? = null

    /**
     * Changes go through createNewFilter, which builds a new instance. The only in-place edits are
     * the initial search from arguments and the search id set in search-only mode.
     */
    private var filter: FeedFilter = FeedFilter()
    /**
     * Taken once when the fragment is created. The same code is passed to every SyncFeedAction and
     * to the FeedHelper query in obsSource, so both use one value.
     */
    private var syncCode = System.currentTimeMillis()
    /**
     * Starts false, but onInitArguments sets it to true whenever the arguments carry no
     * DataParams.
     */
    private var allowSearch = false
    /**
     * Set by the HeaderViewHolder callback when it reports bigData == true. updateUI then counts
     * the header as data, even if the post list is empty.
     */
    private var hasHeader = false
    /**
     * updateFilter and updatePostTypes need filterSubject and filterView, which are assigned in
     * onAfterInitView. For that reason, post types from the arguments are only flagged here and
     * then applied on the next onFragmentResume.
     */
    private var hasPostTypes = false

    /**
     * Index 0 is the post-type filter and index 1 the poster filter. These indices match the
     * positions used by filterView's item listener, setCurrentFilter and clearCurrentFilter.
     */
    private var filterSource: Array<HeaderFilterView.Filter>? = null

    /**
     * Created in onAfterInitView with the current filter as its default. A subscriber in obsSource
     * therefore gets the filter at once, then each later value from updateFilter.
     */
    private lateinit var filterSubject: BehaviorSubject<FeedFilter>
    /**
     * Holds the writer id chosen in a header. An empty string means no writer was selected, and
     * checkGhostWriter treats it like the user's own id.
     */
    private val writerSubject = BehaviorSubject.create<String>()

    private lateinit var filterView: HeaderFilterView
    private lateinit var postFilterDialog: PostFilterDialog
    private lateinit var peopleFilterDialog: PeopleFilterDialog
    /**
     * True whenever the arguments carry a search string, even an empty one. In that case no header
     * holder or posting and ghost-writer data is set up.
     */
    private var searchOnly = false
    /**
     * Read from the "#channelId" argument. A null value with isCompany false selects the home
     * feed.
     */
    internal var channelId: String? = null
        private set
    internal var isCompany: Boolean = false
        private set

    private var headerLeftAction: IAction0? = null
    private var headerRightAction: IAction0? = null
    /**
     * Stored so that onAfterInitView can show a badge count that was set before the header view
     * existed.
     */
    private var notificationCount: Int = 0

    private lateinit var txtDescription: TextView
    private lateinit var mainView: ViewGroup
    /**
     * When true, the post-type filter (index 0) is hidden in filterView.
     */
    private var isKudos = false

    /**
     * The empty channel header is toggled only in company or group mode, and it is shown only when
     * neither posts nor header content count as data.
     */
    override fun updateUI() {
        hasData = hasData || hasHeader
        super.updateUI()
        if (isCompany || channelId != null) {
            emptyChannelHeaderHolder?.visible(!hasData)
        }
    }

    /**
     * Paging starts only if the adapter has a first item and that item is not empty. A null
     * firstItem gives null == false, which is false, so no MORE sync is started.
     */
    override fun onSyncNext() {
        val lastDate = adapter.firstItem
        if (lastDate?.isEmpty == false) {
            sync(SyncType.MORE)
        }
    }

    override fun onSwipeRefresh() {
        super.onSwipeRefresh()
        sync(SyncType.LATEST)
    }

    override fun onInitArguments() {
        super.onInitArguments()
        val params: DataParams? = ActivityHelper.getSerializable(arguments)
        isFirst = true
        // A missing DataParams allows search. A DataParams with allowSearch false instead turns
        // the cancel-search action into opening the search screen.
        allowSearch = params?.allowSearch ?: true
        filter.updateSearch(params?.search)
        // Example: openSearch("") passes an empty string, which is not null, so the new screen
        // opens in search-only mode.
        searchOnly = params?.search != null
        channelId = arguments?.getString("#channelId")
        isCompany = arguments?.getBoolean("#isCompany") ?: false
        // Types from the arguments replace the filter here, but the UI for them is applied later,
        // in onFragmentResume.
        params?.feedFilterTypes?.let {
            setFilterTypes(it)
        }
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        // The flag is cleared before use, so this branch runs only once. updateFilter already
        // starts a LATEST sync, so the CHANGED sync is skipped on that resume.
        if (hasPostTypes) {
            hasPostTypes = false
            updateFilter(filter)
            updatePostTypes(filter.types)
            UIHelper.setVisibility(filterView, true)
        } else {
            sync(SyncType.CHANGED)
        }
        // In company mode the company channel id is looked up; otherwise channelId is used. For
        // the home feed both are null, so no pending schedule count is requested.
        val companyChannelId = if (isCompany) ChannelHelper.getCompanyChannelId() else channelId
        if (companyChannelId != null) GetPendingScheduleCountAction(companyChannelId).start()
        // My-channel sync runs only when the home header exists.
        if (headerHolder != null)
            SyncMyChannelAction(true).start()
    }

    override fun onFragmentDestroy() {
        // filter.id is set only in search-only mode, and createNewFilter carries it to every later
        // filter. Only search screens therefore delete their search data here.
        filter.id?.run {
            DeleteSearchDataAction(channelId, this).start()
        }
    }

    override fun onFragmentPause() {
        super.onFragmentPause()
        // The posts shown since the last send are reported as reached.
        AnalyticHelper.executeReachPost()
    }
    
    override fun getViewResId() = R.layout.fragment_filter_feed

    override fun onBackSearchAction() {
        // Leaving search hides the filter bar.
        UIHelper.setVisibility(filterView, false)
    }

    override fun onSearchClickAction() {
        // The filter bar is shown again only if a filter is currently set.
        if (filterView.hasFilter())
            UIHelper.setVisibility(filterView, true)
    }

    override fun onAfterInitView(view: View) {
        isKudos = SettingHelper.kudosTenant()
        val postTypes = getString(R.string.Post_Types)
        val postedBy = getString(R.string.Posted_By)
        // The order of this array fixes the indices used by every filter listener below.
        filterSource = arrayOf(HeaderFilterView.Filter(postTypes, true), HeaderFilterView.Filter(postedBy, true))
        filterView = view.findViewById(R.id.headerFilterView)
        txtDescription = view.findViewById(R.id.txtDescription)
        mainView = view.findViewById(R.id.mainView)

        // These assignments fill views that the base list fragment uses for empty, offline and
        // no-internet states.
        emptyView = view.findViewById(R.id.emptyView)
        txtOffline = view.findViewById(R.id.txtOffline)
        internetView = view.findViewById(R.id.noInternetView)

        emptySearchView = view.findViewById(R.id.emptySearchView)
        val emptyFeedView = view.findViewById<View>(R.id.emptyFeedView)

        // The loading holder is turned on further below and is shown until data arrives.
        loadingHolder = LoadingFeedHolder(view.findViewById(R.id.placeLoadingView))
        headerView?.setTitle(getString(R.string.news_feed))
        // Without search on this screen, cancelling search opens the search screen
        if (!allowSearch) {
            // Without search on this screen, cancelling search opens a new search screen with an
            // empty query.
            headerView?.showSearch(true)
            headerView?.setCancelSearchAction { openSearch("") }
        } else if (searchOnly) { //Launch feed from search
            val txtTitle = emptyFeedView.findViewById<TextView>(R.id.txtTitle)
            // The timestamp serves as the id of this search session. onFragmentDestroy passes it
            // to DeleteSearchDataAction.
            filter.id = Date().time
            txtTitle.text = getString(R.string.Search_Posts)
            txtDescription.text = getString(R.string.Quickly_search_for_posts_by_entering_keyword_and_adding_filters)
            headerView?.setSearch(filter.search)
            UIHelper.setVisibility(filterView, true)
            // Backing out of search closes this screen through the host's close action.
            headerView?.setCancelBackSearchAction { closeAction?.call() }
        }else {
            headerView?.showSearch(true)
        }

        loadingHolder?.toggleLoading(true)

        filterView.bindFilter(filterSource)
        // Reset clears both dialogs and builds a filter that keeps only the search text and id,
        // then syncs through updateFilter.
        filterView.setResetListener {
            peopleFilterDialog.clearFilter()
            postFilterDialog.clearFilter()

            filter = createNewFilter(true)
            updateFilter(filter)
        }

        filterView.setItemListener { position, _ ->
            if (position == 0) {
                // The lambdas read the dialogs only when an item is clicked, after they are
                // assigned further below. Each dialog is preselected with the current filter
                // values.
                postFilterDialog.selectFilters(filter.types)
                postFilterDialog.show()
            }

            if (position == 1) {
                peopleFilterDialog.selectFilters(filter.scopes)
                peopleFilterDialog.show()
            }
        }

        //Hide filter by post type on Kudos tenants
        filterView.showFilter(0, !isKudos)

        postFilterDialog = PostFilterDialog(context)
        peopleFilterDialog = PeopleFilterDialog(context)
        // Created after the search-only branch may have set filter.id, so the first emitted filter
        // already carries that id.
        filterSubject = BehaviorSubject.createDefault(filter)

        // Channel modes hide the generic header and filter bar. They pad the content by 48 dp and
        // center the empty, no-internet and empty-feed views horizontally.
        if (!searchOnly && view is ViewGroup && (isCompany || channelId != null)) {
            view.clipToPadding = false
            UIHelper.setVisibility(headerView, false)
            UIHelper.setVisibility(filterView, false)

            mainView.setPadding(0, UIHelper.convertDpToPx(view, 48), 0, 0)
            if (emptySearchView is LinearLayout)
                (emptySearchView as LinearLayout).gravity = Gravity.CENTER_HORIZONTAL
            if (internetView is LinearLayout)
                (internetView as LinearLayout).gravity = Gravity.CENTER_HORIZONTAL
            if (emptyFeedView is LinearLayout)
                emptyFeedView.gravity = Gravity.CENTER_HORIZONTAL
        }

        // Example: 3 selected types set label index 0 to getFilterMenuText(Post Types text, 3),
        // and no selection clears the label. The new filter keeps the search and scopes but
        // replaces the types.
        postFilterDialog.setApplyListener {
            val postTypes = postFilterDialog.getFilterKeys()
            if (postTypes.isEmpty())
                filterView.clearCurrentFilter(0)
            else {
                val filterText = ShareHelper.getFilterMenuText(filterSource!![0].text, postTypes.size)
                filterView.setCurrentFilter(0, filterText)
            }
            filter = createNewFilter()
            filter.updateTypes(postTypes)
            updateFilter(filter)
        }

        // The same flow as the post-type dialog, but at index 1 and replacing the scopes. Types
        // and search are kept.
        peopleFilterDialog.setApplyListener {
            val people = peopleFilterDialog.getFilterKeys()
            if (people.isEmpty())
                filterView.clearCurrentFilter(1)
            else {
                val filterText = ShareHelper.getFilterMenuText(filterSource!![1].text, people.size)
                filterView.setCurrentFilter(1, filterText)
            }
            filter = createNewFilter()
            filter.updateScopes(people)
            updateFilter(filter)
        }

        val myAdapter = adapter
        // Headers are attached only to a FeedAdapter and never in search-only mode.
        if (myAdapter is FeedAdapter && !searchOnly) {
            var writerId = ""
            // The in-list header and the empty-state header both report writer changes into
            // writerSubject. A null writer becomes an empty string.
            if (isCompany || channelId != null) {
                val headerLayout = LayoutInflater.from(recyclerView.context).inflate(R.layout.channel_feed_header_view, recyclerView, false)
                channelHeaderHolder = ChannelHeaderViewHolder(channelId, headerLayout)

                val emptyHeaderView = view.findViewById<View>(R.id.emptyHeaderView)
                emptyChannelHeaderHolder = ChannelHeaderViewHolder(channelId, emptyHeaderView)
                channelHeaderHolder!!.setChannelId(channelId)
                myAdapter.setHeaderHolder(channelHeaderHolder!!)

                emptyChannelHeaderHolder!!.setChannelId(channelId)
                channelHeaderHolder!!.setWriterChangedAction { writerSubject.onNext(it?.id ?: "") }
                emptyChannelHeaderHolder!!.setWriterChangedAction { writerSubject.onNext(it?.id ?: "") }
                // The subject is seeded with the header's current writer, so subscribers in
                // addDataInfo get a value before any user change.
                writerId = channelHeaderHolder?.getWriterId() ?: ""
                writerSubject.onNext(writerId)
            }
            else if (SettingHelper.isWorkmatesEnabled() || SettingHelper.hasKudos()) {
                val view = LayoutInflater.from(recyclerView.context).inflate(R.layout.view_channel_header, recyclerView, false)
                // The callback marks header content as data and redraws, so a header with content
                // hides the empty state.
                headerHolder = HeaderViewHolder(view) { bigData: Boolean? -> hasHeader = bigData == true; updateUI() }
                headerHolder!!.setWriterChangedAction { writerSubject.onNext(it?.id ?: "") }
                myAdapter.setHeaderHolder(headerHolder!!)
                writerId = headerHolder?.writerId ?: ""
                writerSubject.onNext(writerId)
            }

        }

        val animator = recyclerView.itemAnimator
        // Adds 8 dp spacing between items.
        recyclerView.addItemDecoration(UIHelper.createItemDecoration(UIHelper.convertDpToPx(view, 8)))
        if (animator is SimpleItemAnimator)
            // With change animations off, item updates rebind in place instead of cross-fading.
            animator.supportsChangeAnimations = false

        SyncChannelColorAction().start()

        // The notification button appears only when settings say the home page is not shown. The
        // badge uses the count stored by updateNotification.
        if (!drataren.workmates.setting.business.SettingHelper.showHomePage(SettingStore.instance.settingsModel)) {
            headerView?.showNotification(true)
            headerView?.updateBadge(notificationCount)
            headerView?.setNotificationAction { headerRightAction?.call() }
        }
    }

    override fun onSearchChangedAction(value: String?) {
        // A new search text keeps the current types, scopes and id.
        filter = createNewFilter()
        filter.updateSearch(value)
        updateFilter(filter)
    }

    override fun onSubscribeAction(action: ActionEvent) {
        super.onSubscribeAction(action)
        val actionSource = action.action
        // Any SyncFeedAction event hides the progress indicator. A failed translation shows an
        // error snackbar.
        if (actionSource is SyncFeedAction)
            UIHelper.hideProgress()
        if (action.throwable != null && actionSource is SyncFeedTranslateAction) {
            val mess = getString(R.string.Translation_is_not_available_at_the_moment)
            SnackBarMessage.showError(mess)
        }
    }

    override fun addDataInfo(dataInfo: ArrayList<DataInfo<*>>) {
        super.addDataInfo(dataInfo)
        if (!searchOnly) {
            val obsChannel = ChannelHelper.obsChannelInfoModel(isCompany, channelId)
            // Posting targets are bound for the home feed and the company channel, but not for a
            // group channel.
            if (isCompany || channelId == null) {
                // Add DataInfo for postingField
                dataInfo.add(object : DataInfo<PostingInfo>() {
                    // Returns null when FeedHelper has no posting stream.
                    override fun source(): Observable<PostingInfo>? {
                        return FeedHelper.obsPostingInfo()?.run {
                            // When the selected writer is a ghost writer, an empty PostingInfo
                            // replaces the user's own posting targets.
                            Observable.combineLatest(this, obsWriterId()) { postingTo: PostingInfo, writerId: String ->
                                //return empty postingTo data if has GW
                                if (!EmployeeHelper.hasGhostWriter(writerId) )
                                    postingTo
                                else// return new object to remove old postingTo on change author
                                    PostingInfo()
                            }
                        }
                    }

                    override fun onData(data: PostingInfo) {
                        // binding data to corresponding view holder
                        headerHolder?.setPostingInfo(data, isCompany)
                        channelHeaderHolder?.setPostingInfo(data, isCompany)
                        emptyChannelHeaderHolder?.setPostingInfo(data, isCompany)
                    }
                })
            }
            // A non-null channelHeaderHolder means company or group mode. The home branch below
            // handles the other case.
            if (channelHeaderHolder != null) {
                dataInfo.add(object : DataInfo<Triple<ChannelInfoModel, PostAdministratorSetting, List<GhostWriterModel>>>() {

                    override fun source(): Observable<Triple<ChannelInfoModel, PostAdministratorSetting, List<GhostWriterModel>>>? {
                        // Returns null when either the employee store or the feed store is
                        // unavailable.
                        val obsGhostWriter = obsGhostWriter() ?: return null
                        // Company mode uses companyInfo, and group mode looks up channelInfos by
                        // channelId. An empty feed ChannelInfoModel stands in when nothing is
                        // found.
                        val obsChannelInfo = StoreFactory.getStore(FeedStore::class.java)?.obsState()
                            ?.map {
                                (if (isCompany) it.companyInfo else it.channelInfos[channelId])
                                    ?: drataren.workmates.kotlin.feed.model.ChannelInfoModel()
                            }
                            ?: return null
                        // Emits again when the channel, feed counts, employee or ghost-writer
                        // state, or the selected writer changes.
                        return Observable.combineLatest(obsChannel, obsChannelInfo,
                            obsGhostWriter, obsWriterId()) { channel, feedInfo, dataChange, writerId ->
                            val channelInfo = channel.clone()
                            // m2 is the ghost-writer map and m1 the employee map, in the order set
                            // by obsGhostWriter.
                            val ghostWriterInfo = dataChange.m2 ?: HashMap()
                            val employeeMap = dataChange.m1 ?:HashMap()
                            // Pending, scheduled and pending-comment counts come from the feed
                            // store, not from the channel stream.
                            channelInfo.pendingCount = feedInfo.pendingCount
                            channelInfo.scheduleCount = feedInfo.scheduleCount
                            channelInfo.pendingCommentCount = feedInfo.pendingCommentCount

                            var postAdministrator = EmployeeHelper.getPostAdministratorSettings()
                            val ghostWriters = getGhostWriters(channelInfo.postRestriction, postAdministrator, employeeMap, ghostWriterInfo)

                            //check if Post by GhostWriter; change channel info for GhostWriterInfo
                            if (checkGhostWriter(writerId)) {
                                // The last permission group that matches wins. For the company
                                // channel, the match is a group with a null id. Without a match,
                                // the restriction becomes null and both the admin and moderator
                                // flags become false.
                                val mapGhostInfo = ghostWriterInfo[writerId]
                                val ghostChannel = mapGhostInfo?.permissions?.groups?.lastOrNull {
                                    (it.id == null && isCompany) || it.id == channelId
                                }
                                postAdministrator = mapGhostInfo?.permissions?.administratorSettings
                                    ?: PostAdministratorSetting()
                                channelInfo.postRestriction = ghostChannel?.localPostRestriction
                                channelInfo.isAdmin = ghostChannel?.memberType == MemberType.Admin
                                channelInfo.isModerator = ghostChannel?.memberType == MemberType.Moderator
                            }
                            Triple(channelInfo, postAdministrator, ghostWriters)
                        }
                    }

                    // Both channel headers get the same bindings. The empty-state text depends on
                    // whether the user is a member of the channel.
                    override fun onData(data: Triple<ChannelInfoModel, PostAdministratorSetting, List<GhostWriterModel>>) {
                        val channelInfo = data.first
                        val postAdministrator = data.second
                        channelHeaderHolder?.bindChannelInfo(channelInfo)

                        emptyChannelHeaderHolder?.visible(!hasData)
                        emptyChannelHeaderHolder?.bindChannelInfo(channelInfo)

                        val isAdminModerator = channelInfo.isAdmin || channelInfo.isModerator
                        channelHeaderHolder?.bindGhostWriters(data.third)
                        channelHeaderHolder?.bindPostTypeData(channelInfo, isAdminModerator, postAdministrator.canCreateNewHirePost, postAdministrator.canCreatePromotionPost)
                        emptyChannelHeaderHolder?.bindGhostWriters(data.third)
                        emptyChannelHeaderHolder?.bindPostTypeData(channelInfo, isAdminModerator, postAdministrator.canCreateNewHirePost, postAdministrator.canCreatePromotionPost)

                        val id = if (channelInfo.isMember) R.string.in_group_feed_empty else R.string.out_group_feed_empty
                        emptyChannelHeaderHolder?.checkShowPostView(channelInfo.isMember)
                        channelHeaderHolder?.checkShowPostView(channelInfo.isMember)
                        txtDescription.text = resources.getString(id)
                    }
                })
            } else
                dataInfo.add(object : DataInfo<Triple<ChannelInfoModel, PostAdministratorSetting, List<GhostWriterModel>>>() {
                    // Returns null when the employee store is unavailable.
                    override fun source(): Observable<Triple<ChannelInfoModel, PostAdministratorSetting, List<GhostWriterModel>>>? {
                        return obsGhostWriter()?.run {
                            Observable.combineLatest(obsChannel, this,
                                    obsWriterId()) { channelInfo, data, writerId ->
                                val channel = channelInfo.clone()
                                val ghostWriterInfo = data.m2 ?: HashMap()
                                val employeeMap = data.m1 ?: HashMap()
                                var postAdministrator = EmployeeHelper.getPostAdministratorSettings()
                                val ghostWriters = getGhostWriters(channel.postRestriction, postAdministrator, employeeMap, ghostWriterInfo)
                                //check if Post by GhostWriter; change channel info for GhostWriterInfo
                                if (checkGhostWriter(writerId)) {
                                    // A missing entry for the writer leaves channels empty and
                                    // post null before the merge.
                                    val ghostWriter = ghostWriterInfo[writerId]
                                    //Keep the writer's channels without id or found in the id map
                                    val channels = arrayListOf<GhostWriterChannel>()
                                    // post is an empty string when the ghost writer has
                                    // restrictions, and null otherwise.
                                    val post = if (!CollectionHelper.isEmpty(ghostWriter?.restrictions)) "" else null
                                    var companyAnnouncement = false

                                    // Groups are kept when their id is null or found in
                                    // channel.idMap. companyAnnouncement defaults to false when
                                    // the writer has no admin settings.
                                    if (channel.idMap != null && ghostWriter?.permissions != null) {
                                        companyAnnouncement = ghostWriter.permissions?.administratorSettings?.isCompanyAnnouncementEnabled
                                            ?: false
                                        ghostWriter.permissions?.groups?.run {
                                            forEach { postRestriction ->
                                                if ((postRestriction.id == null || channel.idMap?.containsKey(postRestriction.id) == true)) {
                                                    channels.add(postRestriction)
                                                }
                                            }
                                        }
                                    }
                                    channel.postRestriction = ChannelHelper.mergePostRestriction(channels, companyAnnouncement, post)
                                    postAdministrator = ghostWriter?.permissions?.administratorSettings
                                        ?: PostAdministratorSetting()
                                }
                                Triple(channel, postAdministrator, ghostWriters)
                            }
                        }
                    }

                    override fun onData(data: Triple<ChannelInfoModel, PostAdministratorSetting, List<GhostWriterModel>>) {
                        headerHolder?.bindGhostWriters(data.third)
                        // The home header always receives true for the admin-or-moderator flag.
                        headerHolder?.bindPostTypeData(data.first, true, data.second.canCreateNewHirePost, data.second.canCreatePromotionPost)
                    }
                })
        }
        //Header data is only added when Workmates is enabled
        if(headerHolder != null && SettingHelper.isWorkmatesEnabled())
            // This DataInfo comes from the header holder itself.
            dataInfo.add(headerHolder!!.dataInfo)
    }

    /**
     * Only SyncFeedAction counts as this list's sync action.
     */
    override fun isSyncAction(actionBase: ActionBase<*>) = actionBase is SyncFeedAction

    override fun obsSource(): Observable<Collection<FeedUIModel>>? {
        val user = AuthStore.getInstance().employee
        // The filter and network streams are both observed on a new thread before reaching
        // FeedHelper.
        val obsFilter = ShareHelper.observeOnNewThread(filterSubject)
        val obsNetwork = ShareHelper.observeOnNewThread(networkSubject)
        if (channelId != null && !isCompany) //Get from group
            // Company mode goes to obsFeedUI even if a channelId is also set.
            return FeedHelper.obsChannelFeedUI(syncCode, user, channelId!!, obsFilter, obsNetwork)
        //Get from Home Page
        return FeedHelper.obsFeedUI(syncCode, user, isCompany, obsFilter, obsNetwork)
    }


    override fun onFilterAction(actionBase: ActionBase<*>, throwable: Throwable?): Boolean {
        // Translation events are also accepted, so their errors reach onSubscribeAction.
        return super.onFilterAction(actionBase, throwable) || actionBase is SyncFeedTranslateAction
    }

    override fun createAdapter(): DetectRecyclerAdapter<FeedUIModel, PagingViewHolder<FeedUIModel>> {
        // The callback lets reaction gestures stop the list from intercepting touches. Hashtags
        // open the search screen.
        return FeedAdapter({
            (recyclerView as? ReactRecyclerView)?.setInterceptOnTouch(it == true)
        }, true, isCompany).apply {
            setHashTagAction { openSearch(it) }
            checkMemberInGroup(channelId != null)
        }
    }

    private fun sync(type: SyncType) {
        // Every sync sends the current filter, mode and syncCode.
        SyncFeedAction(type, filter, channelId, isCompany, isAppResume, syncCode).start()
    }

    private fun openSearch(value: String?) {
        // Returns without action when the fragment has no context.
        val context = this.context ?: return

        val params = DataParams()
        params.search = value
        // The new screen is in search-only mode only if value is not null.
        FilterFeedActivity.startActivity(context, params)
    }

    private fun updateFilter(value: FeedFilter) {
        // Marks the list as not synced and starts a LATEST sync before emitting the new filter to
        // obsSource.
        updateSynced(false)
        sync(SyncType.LATEST)
        isSearch = value.isSearch

        filterSubject.onNext(value)
    }

    private fun obsWriterId(): Observable<String> {
       // hide() hands subscribers a plain Observable instead of the subject.
       return writerSubject.subscribeOn(Schedulers.newThread()).hide()
    }

    /**
     * Update filter from param
     */
    private fun setFilterTypes(keys: List<String>) {
        // The existing filter's search, scopes and id are kept, and only the types change.
        filter = createNewFilter()
        filter.updateTypes(keys)
        hasPostTypes = true
    }

    /**
     * Update of text filter
     */
    private fun updatePostTypes(keys: List<String>) {
        // Labels index 0 the same way as the post-type dialog's apply listener.
        val isEmpty = keys.isEmpty()
        if (isEmpty)
            filterView.clearCurrentFilter(0)
        else {
            val filterText = ShareHelper.getFilterMenuText(filterSource!![0].text, keys.size)
            filterView.setCurrentFilter(0, filterText)
        }
    }

    private fun checkGhostWriter(selectWriterId: String): Boolean {
        // Example: "" and the user's own id give false; any other non-empty id gives true.
        return selectWriterId != AuthStore.getInstance().employeeId && selectWriterId.isNotEmpty()
    }

    /**
     * With isNew true, only the search text and id are kept. Otherwise types, search and scopes
     * are copied, and the id is always copied.
     */
    private fun createNewFilter(isNew: Boolean = false): FeedFilter {
        val filter = FeedFilter()
        if(!isNew) {
            filter.updateTypes(this.filter.types)
            filter.updateSearch(this.filter.search)
            filter.updateScopes(this.filter.scopes)
        }
        else { filter.updateSearch(this.filter.search) }
        filter.id = this.filter.id
        return filter
    }

    private fun obsGhostWriter(): io.reactivex.Observable<DetectChangedModel2<HashMap<String, Employee>, HashMap<String, GhostWriterRestriction>>>? {
        // Returns null when EmployeeStore is unavailable.
        return StoreFactory.getStore<EmployeeStore>(EmployeeStore::class.java)?.obsState()?.map {
            DetectChangedModel2(it.employeeMap, it.ghostWriterInfo)
        }
    }

    private fun getGhostWriters(restrict: GroupPostRestriction?, setting: PostAdministratorSetting?,
                                employeeMap: HashMap<String, Employee>, gwInfo: HashMap<String, GhostWriterRestriction>): List<GhostWriterModel> {
        //Keep ghost writers with a matching channel and whether they can post there
        val ghostWriters = ArrayList<GhostWriterModel>()
        // Writers missing from employeeMap or without groups are skipped. In channel mode only the
        // first matching group decides. In home mode any group counts, and the loop stops at the
        // first group that allows posting.
        gwInfo.entries.forEach {
            val employee = employeeMap[it.key] ?: return@forEach
            val groups = it.value.permissions?.groups ?: return@forEach
            var hasGroup = false
            var canCreate = false
            for (group in groups) {
                val administratorSettings = it.value.permissions?.administratorSettings
                if (isCompany || channelId != null) {
                    // Example: with channelId "B", a writer whose groups are A and B is kept, and
                    // only B's restriction decides canCreate.
                    if ((group.id == null && isCompany)
                        || (channelId != null && channelId == group.id)) {
                        hasGroup = true
                        canCreate = canCreatePost(group.localPostRestriction, administratorSettings)
                        break
                    }
                    continue
                }
                hasGroup = true
                canCreate = canCreatePost(group.localPostRestriction, administratorSettings)
                if (canCreate)
                    break
            }
            if (hasGroup)
                ghostWriters.add(GhostWriterModel(employee, canCreate))
        }
        // When any ghost writer is found, the current user is inserted first, using the channel's
        // own restriction and settings.
        if (ghostWriters.isNotEmpty())
            employeeMap[AuthStore.getInstance().employeeId]?.let {
                ghostWriters.add(0, GhostWriterModel(it, canCreatePost(restrict, setting)))
            }
        return ghostWriters
    }

    /**
     * Missing settings make every flag false. The home header is asked first and the channel
     * header second, and with neither present the result is false.
     */
    private fun canCreatePost(restrict: GroupPostRestriction?, setting: PostAdministratorSetting?): Boolean {
        val canCreateNewHirePost = setting?.canCreateNewHirePost ?: false
        val canCreatePromotionPost = setting?.canCreatePromotionPost ?: false
        val companyAnnouncement = setting?.isCompanyAnnouncementEnabled ?: false
        if (headerHolder != null) {
            return headerHolder!!.canCreatePost(restrict, companyAnnouncement, canCreateNewHirePost, canCreatePromotionPost)
        }
        return if (channelHeaderHolder != null)
            channelHeaderHolder!!.canCreatePost(restrict, companyAnnouncement, canCreateNewHirePost, canCreatePromotionPost)
        else
            false
    }

    fun updateNotification(count: Int) {
        // The count is stored so that a header built later can show the same badge.
        this.notificationCount = count
        headerView?.updateBadge(count)
    }

    fun setHeaderAction(left: IAction0?, right: IAction0?) {
        // Only the right action is invoked, from the notification button.
        this.headerLeftAction = left
        this.headerRightAction = right
    }

}
