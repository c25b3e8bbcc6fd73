package drataren.workmates.kotlin.feed.store

import io.reactivex.Observable
import java.util.Date
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.feed.model.AnnouncementFilter
import drataren.workmates.kotlin.feed.model.CommentUIModel
import drataren.workmates.kotlin.feed.model.FeedFilter
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.model.PostRestrictModel
import drataren.workmates.kotlin.feed.model.PostingInfo
import drataren.workmates.kotlin.org.store.OrganizationStore
import drataren.workmates.kotlin.setting.store.SettingStore

// Builds observable feed, comment and posting-info streams from the feed,
// organization, employee and setting stores.
class FeedHelper {

    /**
     * Returns null when no FeedStore is registered. combineLatest emits nothing until both the
     * feed state and the channel list have emitted once, then recomputes whenever either changes.
     */
    fun obsPostingInfo(): Observable<PostingInfo>? {
        val obsChannels = ChannelHelper.obsMyChannels(null)
        val store = StoreFactory.getStore(FeedStore::class.java) ?: return null
        return Observable.combineLatest(store.obsState(), obsChannels) { feed, channels ->
            val info = PostingInfo()
            val postingInfo = feed.postingInfo
            info.channelId = postingInfo.channelId
            // Look up the selected channel among the user's channels
            val channel = if (postingInfo.channelId != null) {
                channels.firstOrNull { info.channelId == it.channel.id }?.channel
            } else {
                null
            }
            info.isChannelAdminOrModerator = ChannelHelper.isAdminOrModerator(channel?.memberType)
            // Copies the id lists so the emitted info does not share list instances with the store
            // state.
            info.locationIds = ArrayList(postingInfo.locationIds)
            info.divisionIds = ArrayList(postingInfo.divisionIds)
            info.departmentIds = ArrayList(postingInfo.departmentIds)
            info
        }
    }

    fun obsFeedDetailUI(
        channelId: String?,
        feedId: String?,
        obsChannelInfo: Observable<PostRestrictModel>?
    ): Observable<FeedUIModel>? {
        // If any of the three stores is missing, the result is null and no partial stream is
        // built.
        val obsFeed = StoreFactory.getStore(FeedStore::class.java)?.obsState()
        val obsOrg = StoreFactory.getStore(OrganizationStore::class.java)?.obsState()
        val obsEmp = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()
        if (obsFeed == null || obsOrg == null || obsEmp == null) {
            return null
        }

        // With channel info, the first model also waits for obsChannelInfo to emit.
        return if (obsChannelInfo == null) {
            Observable.combineLatest(obsFeed, obsEmp, obsOrg, feedDetailFunction(channelId, feedId))
        } else {
            Observable.combineLatest(
                obsFeed,
                obsEmp,
                obsOrg,
                obsChannelInfo,
                feedDetailWithChannelFunction(channelId, feedId)
            )
        }
    }

    fun obsFeedUI(
        syncCode: Long,
        employee: Employee?,
        isCompany: Boolean,
        obsFilter: Observable<FeedFilter>,
        obsNetwork: Observable<Pair<Boolean, Date>>
    ): Observable<Collection<FeedUIModel>>? {
        val obsMergePostRestriction = ChannelHelper.obsMergePostRestriction()
        val obsFeed = StoreFactory.getStore(FeedStore::class.java)?.obsState()
        val obsOrg = StoreFactory.getStore(OrganizationStore::class.java)?.obsState()
        val obsEmp = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()

        if (obsFeed == null || obsOrg == null || obsEmp == null || obsMergePostRestriction == null) {
            return null
        }

        // The source order here must match the parameter order of feedFunction. It differs from
        // obsChannelFeedUI, where organization comes before the filter and the post restriction
        // comes after it.
        return Observable.combineLatest(
            obsFeed,
            obsEmp,
            obsMergePostRestriction,
            obsOrg,
            obsFilter,
            obsNetwork,
            feedFunction(isCompany, employee, syncCode)
        )
    }

    fun obsChannelFeedUI(
        syncCode: Long,
        employee: Employee?,
        channelId: String,
        obsFilter: Observable<FeedFilter>,
        obsNetwork: Observable<Pair<Boolean, Date>>
    ): Observable<Collection<FeedUIModel>>? {
        val obsMergePostRestriction = ChannelHelper.obsMergePostRestriction()
        val obsFeed = StoreFactory.getStore(FeedStore::class.java)?.obsState()
        val obsOrg = StoreFactory.getStore(OrganizationStore::class.java)?.obsState()
        val obsEmp = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()

        if (obsFeed == null || obsOrg == null || obsEmp == null || obsMergePostRestriction == null) {
            return null
        }

        // The sources reach channelFeedFunction by position: feed, employee, organization, filter,
        // restriction, network.
        return Observable.combineLatest(
            obsFeed,
            obsEmp,
            obsOrg,
            obsFilter,
            obsMergePostRestriction,
            obsNetwork,
            channelFeedFunction(channelId, employee, syncCode)
        )
    }

    fun obsEmployeeFeed(employeeId: String): Observable<Collection<FeedUIModel>>? {
        val obsMergePostRestriction = ChannelHelper.obsMergePostRestriction()
        val obsFeed = StoreFactory.getStore(FeedStore::class.java)?.obsState()
        val obsOrg = StoreFactory.getStore(OrganizationStore::class.java)?.obsState()
        val obsEmp = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()

        if (obsFeed == null || obsOrg == null || obsEmp == null || obsMergePostRestriction == null) {
            return null
        }

        return Observable.combineLatest(obsFeed, obsEmp, obsOrg, obsMergePostRestriction, employeeFeedFunction(employeeId))
    }

    fun obsComment(
        channelId: String?,
        feedId: String,
        commentId: String?,
        repliedId: String?,
        employeeId: String?
    ): Observable<Collection<CommentUIModel>>? {
        // Despite its name, orgState holds the employee store state, which is passed second to
        // commentFunction.
        val orgState = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()
        val feedState = StoreFactory.getStore(FeedStore::class.java)?.obsState()
        val obsChannel = ChannelHelper.obsChannelUIModel(channelId)

        // A null from obsChannelUIModel also makes the result null.
        if (feedState == null || orgState == null || obsChannel == null) {
            return null
        }
        return Observable.combineLatest(
            feedState,
            orgState,
            obsChannel,
            commentFunction(repliedId, feedId, channelId, commentId, employeeId)
        )
    }

    fun obsBundleFeed(
        channelId: String?,
        sortPinPost: Boolean,
        obsBundle: Observable<ArrayList<String>>,
        obsFilter: Observable<String>
    ): Observable<Collection<FeedUIModel>>? {
        val obsSetting = SettingStore.getInstance().obsState()
        val obsMergePostRestriction = ChannelHelper.obsMergePostRestriction()
        // orgState holds the feed store state and is passed first to bundleFeedFunction.
        val orgState = StoreFactory.getStore(FeedStore::class.java)?.obsState()
        val obsOrg = StoreFactory.getStore(OrganizationStore::class.java)?.obsState()
        val obsEmp = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()

        if (orgState == null || obsOrg == null || obsEmp == null || obsMergePostRestriction == null) {
            return null
        }
        return Observable.combineLatest(
            orgState,
            obsEmp,
            obsOrg,
            obsBundle,
            obsFilter,
            obsMergePostRestriction,
            bundleFeedFunction(channelId, sortPinPost)
        )
    }

    fun obsRequestFeed(
        channelId: String?,
        isRequest: Boolean,
        obsNetwork: Observable<Pair<Boolean, Date>>
    ): Observable<Collection<FeedUIModel>>? {
        val obsChannel = ChannelHelper.obsChannel(channelId)
        val obsFeed = StoreFactory.getStore(FeedStore::class.java)?.obsState()
        val obsOrg = StoreFactory.getStore(OrganizationStore::class.java)?.obsState()
        val obsEmp = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()

        if (obsChannel == null || obsFeed == null || obsOrg == null || obsEmp == null) {
            return null
        }
        // Emits only after obsChannel and obsNetwork have each emitted, along with the three store
        // states.
        return Observable.combineLatest(
            obsChannel,
            obsFeed,
            obsEmp,
            obsOrg,
            obsNetwork,
            requestFeedFunction(channelId, isRequest)
        )
    }

    /**
     * Delegates store lookup and combination to obsFeedData with the two schedule functions.
     */
    fun obsScheduleFeed(channelId: String?, obsNetwork: Observable<Pair<Boolean, Date>>): Observable<Collection<FeedUIModel>>? {
        return obsFeedData(
            channelId,
            false,
            obsNetwork,
            scheduleFeedFunction1(),
            scheduleFeedFunction2()
        )
    }

    fun obsAnnouncementFeed(
        employee: Employee?,
        obsSync: Observable<Boolean>,
        obsNetwork: Observable<Pair<Boolean, Date>>,
        obsFilter: Observable<AnnouncementFilter>,
        columnSize: Int = 0
    ): Observable<Collection<FeedUIModel>>? {
        // The settings stream is not null-checked, so only the three StoreFactory lookups can make
        // this return null.
        val obsSetting = SettingStore.getInstance().obsState()
        val obsFeed = StoreFactory.getStore(FeedStore::class.java)?.obsState()
        val obsOrg = StoreFactory.getStore(OrganizationStore::class.java)?.obsState()
        val obsEmp = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()

        if (obsFeed == null || obsOrg == null || obsEmp == null) {
            return null
        }
        // No list is emitted until obsSync, obsNetwork and obsFilter have each emitted at least
        // once.
        return Observable.combineLatest(
            obsFeed,
            obsEmp,
            obsOrg,
            obsSetting,
            obsSync,
            obsNetwork,
            obsFilter,
            announcementFeedFunction(employee, columnSize)
        )
    }
}
