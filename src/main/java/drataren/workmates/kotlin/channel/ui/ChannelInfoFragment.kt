/*
 * Shows a channel's configurable widget column, or the company feed's when the argument names the
 * company feed, inside one vertical layout. Data arrives through three DataInfo sources built in
 * setupDataInfo. The channel store's widget list decides which views exist, and updateWidgets
 * rebuilds them only when the types or ids change. Feed and channel data are pushed into behaviour
 * subjects, which the event, announcement, birthday, anniversary and recent-hire views read.
 * Subscriptions follow the fragment's pause and resume and every rebuild, guarded by hasSubscribe
 * so that subscribe and unsubscribe alternate.
 */
package drataren.workmates.kotlin.channel.ui

import android.app.ActionBar
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import io.reactivex.Observable
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.fragment.FragmentBase
import drataren.workmates.R
import drataren.workmates.group.business.GroupHelper
import drataren.workmates.home.model.HomeEventModel
import drataren.workmates.home.model.HomeEventType
import drataren.workmates.home.ui.widget.AnnouncementDataView
import drataren.workmates.home.ui.widget.BirthdayDataView
import drataren.workmates.home.ui.widget.EventPostDataView
import drataren.workmates.home.ui.widget.KudosBoardDataView
import drataren.workmates.home.ui.widget.PeopleOutDataView
import drataren.workmates.kotlin.channel.action.SyncChannelTagAction
import drataren.workmates.kotlin.channel.action.SyncChannelWidgetAction
import drataren.workmates.kotlin.channel.action.SyncRecentFileAction
import drataren.workmates.kotlin.channel.action.SyncRecentHireAction
import drataren.workmates.kotlin.channel.model.ChannelFileUIModel
import drataren.workmates.kotlin.channel.model.ChannelWidgetItem
import drataren.workmates.kotlin.channel.model.ChannelWidgetType
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.channel.store.ChannelState
import drataren.workmates.kotlin.channel.store.ChannelStore
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.model.FeedData
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.view.MediaWidgetView
import drataren.workmates.shared.ui.LoadingIndicator
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.business.SocialItemHelper
import drataren.workmates.social.models.constants.ContentType
import drataren.workmates.social.models.item.SocialItem
import rx.subjects.BehaviorSubject

class ChannelInfoFragment : FragmentBase() {

    private lateinit var widgetContentView: LinearLayout

    //Channel Info/Company Feed
    private var channelId: String? = null
    /**
     * Fixed in onInitArguments; when true, channelId is null and every widget view is built in
     * company-feed mode.
     */
    private var isCompanyFeed = false
    /**
     * Cached so event views created in a later rebuild get the latest value passed to
     * setChannelIncludeCurrentUser.
     */
    private var isInclude = true

    /**
     * Starts true, so the subscribe from the first resume returns at once while there are no
     * widget views. The first rebuild's unsubscribe then sets it false over empty lists, and its
     * subscribe wires the new views and sets it back to true.
     */
    private var hasSubscribe = true
    /**
     * Snapshot of the widget list that the current views were built from, compared in
     * updateWidgets; cleared when an empty list arrives so the next non-empty list always
     * rebuilds.
     */
    private var cacheWidgets = arrayListOf<ChannelWidgetItem>()
    /**
     * Null until the post-type source first emits; until then new event views are left with their
     * own default action state.
     */
    private var canShowEventAction: Boolean? = null

    //Widget Views
    private var recentHireInfo: DataInfo<List<EmployeeUIModel>>? = null
    private val birthdays = arrayListOf<BirthdayDataView>()
    private val peopleOuts = arrayListOf<PeopleOutDataView>()
    private val eventPosts = arrayListOf<EventPostDataView>()
    private val kudosBoards = arrayListOf<KudosBoardDataView>()
    private val anniversaries = arrayListOf<BirthdayDataView>()
    private val announcements = arrayListOf<AnnouncementDataView>()
    private val textViews = arrayListOf<TextWidgetView>()
    private val linkViews = arrayListOf<LinkWidgetView>()
    private val mediaViews = arrayListOf<MediaWidgetView>()
    private val tagViews = arrayListOf<TrendingTopicWidgetView>()
    private val recentHireViews = arrayListOf<RecentHireWidgetView>()
    private val recentFileViews = arrayListOf<RecentFileWidgetView>()

    /**
     * Behaviour subjects replay their last list, so a view created after an emission, for example
     * after a rebuild, still gets current data when it subscribes.
     */
    private val eventSubject = BehaviorSubject.create<MutableList<SocialItem>>()
    private val announceSubject = BehaviorSubject.create<MutableList<SocialItem>>()
    private val birthdaySubject = BehaviorSubject.create<MutableList<HomeEventModel>>()
    private val anniversarySubject = BehaviorSubject.create<MutableList<HomeEventModel>>()
    /**
     * Comes from the io.reactivex package, unlike the rx subjects above, because it is handed
     * straight to EmployeeHelper.obsIncludeEmployees instead of through asObservable.
     */
    private val recentHireSubject = io.reactivex.subjects.BehaviorSubject.create<List<String>>()

    override fun onInitArguments() {
        super.onInitArguments()
        val model = ActivityHelper.getSerializable<DataParams>(arguments)
        channelId = model?.channelId
        isCompanyFeed = GroupHelper.isCompanyFeed(channelId)
        // Clearing the id makes the company feed read the null key in the store maps and pass null
        // to the sync actions and views.
        if (isCompanyFeed) {
            // for company feed, we consider there is no specific channel id
            channelId = null
        }
    }

    override fun onFragmentPause() {
        super.onFragmentPause()
        unsubscribe()
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        subscribe()

        // channelId is already null for the company feed, so this request asks the store for the
        // company widget list under the null id.
        val id = if (isCompanyFeed) null else channelId
        SyncChannelWidgetAction(id).start()
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_channel_info
    }

    override fun onInitView(view: View) {
        widgetContentView = view.findViewById(R.id.widgetContentView)
    }

    /**
     * The feed source fills the event and announcement subjects. The channel source rebuilds and
     * binds widgets. The third source decides whether event views show their action.
     */
    override fun setupDataInfo(): ArrayList<DataInfo<*>> {
        val listInfo = arrayListOf<DataInfo<*>>(object : DataInfo<FeedState>() {
            override fun source(): Observable<FeedState>? {
                return StoreFactory.getStore(FeedStore::class.java)?.obsState()?.map { it }
            }

            override fun onData(data: FeedState) {
                // The company feed reads its own event and announcement maps. A channel reads its
                // entry in channelFeedMap, and a missing entry becomes an empty FeedData whose
                // loaded flags stop anything from being pushed.
                if (isCompanyFeed) {
                    if (data.companyEventLoaded) {
                        val items = SocialItemHelper.parseSocialItems(data.companyEventMap, null)
                        eventSubject.onNext(items)
                    }

                    if (data.companyAnnounceLoaded) {
                        val items = SocialItemHelper.parseSocialItems(data.companyAnnounceMap, null)
                        announceSubject.onNext(items)
                    }
                } else {
                    val feedData = data.channelFeedMap[channelId] ?: FeedData()
                    if (feedData.widgetEventLoaded) {
                        val items = SocialItemHelper.parseSocialItems(feedData.widgetEventMap, null)
                        eventSubject.onNext(items)
                    }

                    if (feedData.widgetAnnounceLoaded) {
                        val items = SocialItemHelper.parseSocialItems(feedData.widgetAnnounceMap, null)
                        announceSubject.onNext(items)
                    }
                }
            }
        }, object : DataInfo<ChannelState>() {
            override fun source(): Observable<ChannelState>? {
                return StoreFactory.getStore(ChannelStore::class.java)?.obsState()
            }

            override fun onData(data: ChannelState) {
                // When nothing is stored yet for this id, the method returns before any view is
                // built or changed, so the column stays as it is.
                val widgetInfo = data.widgetInfoMap[channelId] ?: return
                // Runs before binding so the view lists below already match this widget list,
                // whether they were rebuilt or kept.
                updateWidgets(widgetInfo.widgets)

                //Binding data for Trending Topic View
                tagViews.forEach {
                    it.bindData(widgetInfo.tags)
                }

                //Binding data for Link Widget
                linkViews.forEach { item ->
                    val widget = widgetInfo.widgets.firstOrNull { it.id == item.widgetId } ?: return@forEach
                    item.bindData(widget)
                }

                //Binding data for Text Widget
                textViews.forEach { item ->
                    val widget = widgetInfo.widgets.firstOrNull { it.id == item.widgetId } ?: return@forEach
                    item.bindData(widget)
                }

                //Binding data for Picture Widget
                mediaViews.forEach { item ->
                    val widget = widgetInfo.widgets.firstOrNull { it.id == item.widgetId } ?: return@forEach
                    // A null picture list becomes an empty list before it goes to
                    // ShareHelper.getListWithMaxSize with 7.
                    val centerItems = ShareHelper.getListWithMaxSize(widget.pictures ?: arrayListOf(), 7)
                    item.bindData(widget.title, centerItems)
                }

                //Binding data for Event Post View
                eventPosts.forEach { it.setEventModel(widgetInfo.eventModel) }

                //Binding data for Recent File View
                recentFileViews.forEach { item ->
                    val uiModels = widgetInfo.recentFiles.map {
                        ChannelFileUIModel(it)
                    }.toMutableList()
                    item.bindData(uiModels)
                }

                //Binding data for Upcoming Anniversary/Birthday View
                if (widgetInfo.birthdayLoaded) {
                    birthdaySubject.onNext(widgetInfo.birthdays)
                }
                if (widgetInfo.anniversaryLoaded) {
                    anniversarySubject.onNext(widgetInfo.anniversaries)
                }
                // Pushed on every state without a loaded check; the recent-hire DataInfo turns
                // these ids into employee models.
                recentHireSubject.onNext(widgetInfo.recentHires)
            }
        })
        listInfo.add(object : DataInfo<Map<ContentType, Boolean>>() {
            override fun source(): Observable<Map<ContentType, Boolean>>? {
                // The company feed has a null channelId, so it falls back to the company channel's
                // id to look up posting rules.
                val id = channelId ?: ChannelHelper.getCompanyChannelId()
                return ChannelHelper.obsChannelUIModel(id)?.map {
                    val map: HashMap<ContentType, Boolean> = HashMap()
                    // Only the CompanyEventPost entry is computed; the company-feed flag comes
                    // from the emitted channel's id and not from this fragment's field.
                    map[ContentType.CompanyEventPost] = ChannelHelper.validChannelWithPostType(
                        GroupHelper.isCompanyFeed(it.channel.id), it.channel.localPostRestriction,
                        false, ContentType.CompanyEventPost
                    )
                    return@map map
                }
            }

            override fun onData(map: Map<ContentType, Boolean>) {
                // Stored for event views created later, and also applied to the views that already
                // exist.
                canShowEventAction = map[ContentType.CompanyEventPost] ?: false
                if (eventPosts.isNotEmpty()) {
                    val canShowAction = map[ContentType.CompanyEventPost] ?: false
                    eventPosts.forEach { it.showAction(canShowAction) }
                }
            }
        })
        return listInfo
    }

    /**
     * Sync actions start only when a view of that kind exists. The recent-hire DataInfo subscribes
     * before its sync starts, so the ids from that sync reach an active pipeline.
     */
    private fun subscribe() {
        // Already subscribed, for example after a rebuild's subscribe followed by a resume, so
        // views are not subscribed twice.
        if (hasSubscribe) {
            return
        }

        peopleOuts.forEach { it.subscribe() }
        eventPosts.forEach { it.subscribe() }
        kudosBoards.forEach { it.subscribe() }
        birthdays.forEach { it.subscribe() }
        announcements.forEach { it.subscribe() }
        anniversaries.forEach { it.subscribe() }
        if (tagViews.isNotEmpty()) {
            SyncChannelTagAction(channelId).start()
        }
        if (recentFileViews.isNotEmpty()) {
            SyncRecentFileAction(channelId).start()
        }
        if (recentHireViews.isNotEmpty()) {
            recentHireInfo?.subscribe()
            SyncRecentHireAction(channelId, true).start()
        }

        hasSubscribe = true
    }

    /**
     * Tag and recent-file views hold no subscription here, so only the data views and the
     * recent-hire DataInfo are released.
     */
    private fun unsubscribe() {
        if (!hasSubscribe) {
            return
        }

        peopleOuts.forEach { it.unsubscribe() }
        eventPosts.forEach { it.unsubscribe() }
        birthdays.forEach { it.unsubscribe() }
        kudosBoards.forEach { it.unsubscribe() }
        announcements.forEach { it.unsubscribe() }
        anniversaries.forEach { it.unsubscribe() }
        recentHireInfo?.dispose()

        hasSubscribe = false
    }

    /**
     * Takes the id and company-feed flag; its tags are bound later from the channel state.
     */
    private fun addTagWidget() {
        val topicView = TrendingTopicWidgetView(widgetContentView.context)
        topicView.setChanel(channelId, isCompanyFeed)
        tagViews.add(topicView)
        widgetContentView.addView(topicView)
    }

    private fun addBirthdayWidget() {
        // With no channel id, the view gets a null observable in place of the birthday subject.
        val view = BirthdayDataView(widgetContentView, isCompanyFeed,
            if (channelId == null) null else birthdaySubject.asObservable(), channelId,
            HomeEventType.EmployeeBirthdays
        )
        // Only the first birthday view in a build is passed true, because the list is cleared
        // before each rebuild.
        view.setHasSync(birthdays.isEmpty())
        // Built against widgetContentView as parent and not added with addView here, unlike the
        // widget views further down.
        birthdays.add(view)
    }

    private fun addPeopleOutWidget() {
        // The company feed uses the constructor without a channel id.
        val view = if (channelId == null) PeopleOutDataView(widgetContentView) else PeopleOutDataView(widgetContentView, channelId)
        view.setHasSync(peopleOuts.isEmpty())
        peopleOuts.add(view)
    }

    private fun addEventPostWidget() {
        val view = EventPostDataView(widgetContentView, eventSubject.asObservable(), channelId, isCompanyFeed)
        view.setChannelIncludeCurrentUser(isInclude)
        // Uses the cached permission if it has already been computed, so a view made after that
        // emission still shows the correct action state.
        canShowEventAction?.let { view.showAction(it) }
        view.setHasSync(eventPosts.isEmpty())
        eventPosts.add(view)
    }

    private fun addRecentHireWidget() {
        // A single DataInfo feeds every recent-hire view; it is recreated after each rebuild
        // because updateWidgets disposes and nulls the old one first.
        if (recentHireInfo == null) {
            recentHireInfo = object : DataInfo<List<EmployeeUIModel>>() {
                override fun source(): Observable<List<EmployeeUIModel>>? {
                    return EmployeeHelper.obsIncludeEmployees(recentHireSubject)
                }

                override fun onData(data: List<EmployeeUIModel>) {
                    // Every recent-hire view receives the same employee list.
                    recentHireViews.forEach { it.bindData(data) }
                }
            }
        }
        val view = RecentHireWidgetView(widgetContentView.context)
        view.setChannelId(channelId)
        recentHireViews.add(view)
        widgetContentView.addView(view)
    }

    private fun addRecentFileWidget() {
        val view = RecentFileWidgetView(widgetContentView.context)
        view.setChannelId(channelId)
        recentFileViews.add(view)
        widgetContentView.addView(view)
    }

    private fun addKudosBoardWidget() {
        // Like the other data views, only the first in a build is passed true for setHasSync.
        val view = KudosBoardDataView(widgetContentView, channelId)
        view.setHasSync(kudosBoards.isEmpty())
        kudosBoards.add(view)
    }

    private fun addAnniversaryWidget() {
        // Same as the birthday view, but with the anniversary subject and event type.
        val view = BirthdayDataView(widgetContentView, isCompanyFeed,
            if (channelId == null) null else anniversarySubject.asObservable(), channelId,
            HomeEventType.EmployeeAnniversaries
        )
        view.setHasSync(anniversaries.isEmpty())
        anniversaries.add(view)
    }

    private fun addAnnouncementWidget() {
        // Always gets the announcement subject, even for the company feed, since the feed source
        // fills it in both modes.
        val view = AnnouncementDataView(widgetContentView, isCompanyFeed,
            announceSubject.asObservable(), channelId)
        view.setHasSync(announcements.isEmpty())
        announcements.add(view)
    }

    /**
     * The widget id is stored on the view so the channel-state binding can find this view's widget
     * again.
     */
    private fun addLinkWidget(widgetId: String?) {
        val view = LinkWidgetView(widgetContentView.context)
        view.widgetId = widgetId
        view.setChannelId(channelId)
        linkViews.add(view)
        widgetContentView.addView(view)
    }

    private fun addTextWidget(widgetId: String?) {
        val view = TextWidgetView(widgetContentView.context)
        view.widgetId = widgetId
        view.setChannelId(channelId)
        textViews.add(view)
        widgetContentView.addView(view)
    }

    private fun addPictureWidget(widgetId: String?) {
        // Width matches the parent and height wraps the content; the margins below are 8dp on the
        // left, top and right, for example 16px at a density of 2, with no bottom margin.
        val params = ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
            ActionBar.LayoutParams.WRAP_CONTENT)
        val gVerticalSpace = UIHelper.convertDpToPx(resources, 8)
        // Remove bottom margin for MediaWidgetView
        val view = MediaWidgetView(widgetContentView.context)
        params.setMargins(gVerticalSpace, gVerticalSpace, gVerticalSpace, 0)
        view.layoutParams = params
        view.widgetId = widgetId
        view.setChannelId(channelId)
        mediaViews.add(view)
        widgetContentView.addView(view)
    }

    /**
     * An empty list shows a loading indicator in place of the widgets. Any other list either keeps
     * the current views or tears all of them down and recreates them in list order.
     */
    private fun updateWidgets(widgets: MutableList<ChannelWidgetItem>) {
        // The view lists are not cleared here, so the subscriptions stay as they are. Only the
        // cache is reset, which forces the next non-empty list to rebuild.
        if (widgets.isEmpty()) {
            widgetContentView.removeAllViews()
            val indicator = LoadingIndicator(widgetContentView.context)
            indicator.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
            widgetContentView.addView(indicator)
            indicator.showIndicator()
            cacheWidgets.clear()
            return
        }

        // The count and the type and id at each position are compared. A list with the same types
        // and ids in the same order keeps the current views, and their content is
        // rebound by id in the ChannelState onData. For example, [Text, Links] followed by [Text,
        // Links] does not rebuild; [Text, Links] followed by [Links, Text] does.
        var isChanged = cacheWidgets.size != widgets.size
        if (!isChanged) {
            for (i in widgets.indices) {
                if (cacheWidgets[i].type != widgets[i].type || cacheWidgets[i].id != widgets[i].id) {
                    isChanged = true
                    break
                }
            }
        }

        if (isChanged) {
            // Unsubscribing before the lists are cleared releases the old views; once cleared they
            // can no longer be reached.
            unsubscribe()
            recentHireInfo = null
            // Copied so that later changes to the store's list cannot affect the comparison.
            cacheWidgets = ArrayList(widgets)

            widgetContentView.removeAllViews()
            textViews.clear()
            linkViews.clear()
            mediaViews.clear()
            tagViews.clear()
            eventPosts.clear()
            kudosBoards.clear()
            birthdays.clear()
            anniversaries.clear()
            peopleOuts.clear()
            announcements.clear()
            recentHireViews.clear()
            recentFileViews.clear()

            // Views are added in the list's order. Types with no case here add nothing but still
            // count in cacheWidgets, so they take part in the comparison.
            widgets.forEach { widget ->
                when (widget.type) {
                    ChannelWidgetType.Text -> {
                        addTextWidget(widget.id)
                    }
                    ChannelWidgetType.CompanyFeedTags -> {
                        addTagWidget()
                    }
                    ChannelWidgetType.Links -> {
                        addLinkWidget(widget.id)
                    }
                    ChannelWidgetType.Pictures -> {
                        addPictureWidget(widget.id)
                    }
                    ChannelWidgetType.RecentHires -> {
                        addRecentHireWidget()
                    }
                    ChannelWidgetType.RecentFiles -> {
                        addRecentFileWidget()
                    }
                    ChannelWidgetType.UpcomingEvents -> {
                        addEventPostWidget()
                    }
                    ChannelWidgetType.UpcomingBirthdays -> {
                        addBirthdayWidget()
                    }
                    ChannelWidgetType.UpcomingAnniversary -> {
                        addAnniversaryWidget()
                    }
                    ChannelWidgetType.Announcements -> {
                        addAnnouncementWidget()
                    }
                    ChannelWidgetType.WhoIsOut -> {
                        addPeopleOutWidget()
                    }
                    ChannelWidgetType.KudosLeaderboard -> {
                        addKudosBoardWidget()
                    }
                    else -> {
                        // nothing
                    }
                }
            }

            // Subscribes the new views and starts the sync actions for the kinds now present.
            subscribe()
        }
    }

    /**
     * Stores the flag for event views built later and applies it to the ones that exist now.
     */
    fun setChannelIncludeCurrentUser(isInclude: Boolean) {
        this.isInclude = isInclude
        eventPosts.forEach {
            it.setChannelIncludeCurrentUser(isInclude)
        }
    }
}
