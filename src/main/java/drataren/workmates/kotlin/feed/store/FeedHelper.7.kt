package drataren.workmates.kotlin.feed.store

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.reactivex.Observable
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.regex.Pattern
import kotlin.Pair
import drataren.android.framework.data.ImmutableMap
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IFunction1
import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.feed.model.CommentUIModel
import drataren.workmates.kotlin.feed.model.ContentType
import drataren.workmates.kotlin.feed.model.FeedData
import drataren.workmates.kotlin.feed.model.FeedFilter
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.model.MentionModel
import drataren.workmates.kotlin.feed.ui.activity.BundleFeedActivity
import drataren.workmates.kotlin.feed.ui.holder.AnniversaryViewHolder
import drataren.workmates.kotlin.feed.ui.holder.AnnounceHireViewHolder
import drataren.workmates.kotlin.feed.ui.holder.AnnouncementViewHolder
import drataren.workmates.kotlin.feed.ui.holder.BirthdayViewHolder
import drataren.workmates.kotlin.feed.ui.holder.CompanyEventViewHolder
import drataren.workmates.kotlin.feed.ui.holder.ExtraFeedHolder
import drataren.workmates.kotlin.feed.ui.holder.KudosViewHolder
import drataren.workmates.kotlin.feed.ui.holder.LeaveStatusHolder
import drataren.workmates.kotlin.feed.ui.holder.PageViewHolder
import drataren.workmates.kotlin.feed.ui.holder.PollViewHolder
import drataren.workmates.kotlin.feed.ui.holder.PromotionViewHolder
import drataren.workmates.kotlin.feed.ui.holder.SpotlightViewHolder
import drataren.workmates.kotlin.feed.ui.holder.StatusViewHolder
import drataren.workmates.kotlin.feed.ui.holder.TextViewHolder
import drataren.workmates.kotlin.kudos.store.KudosHelper
import drataren.workmates.kotlin.org.store.OrganizationStore
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.model.MapFilterData
import drataren.workmates.kotlin.share.model.SearchData
import drataren.workmates.social.models.constants.ContentType as NgSocContentType
import drataren.workmates.social.socialPost.ui.CreatePostActivity

class FeedHelper {

    fun getBundleIntent(ctx: Context, type: String?, bundleFeedId: String): Intent {
        val params = DataParams().apply {
            bundledPostsNotificationId = bundleFeedId
            // A null or unrecognised bundle type falls back to the generic Posts title.
            title = when (type) {
                "BirthdayPostBundled" -> ShareHelper.getString(ctx, R.string.happy_birthdays)
                "AnniversaryPostBundled" -> ShareHelper.getString(ctx, R.string.happy_anniversaries)
                "NewHirePostBundled" -> ShareHelper.getString(ctx, R.string.new_hires)
                "SpotlightPostBundled" -> ShareHelper.getString(ctx, R.string.Spotlights)
                else -> ShareHelper.getString(ctx, R.string.Posts)
            }
        }
        return BundleFeedActivity.getIntent(ctx, params)
    }

    fun updateFeedItem(
        map: HashMap<String, FeedItem>,
        feed: FeedItem,
        id: String
    ): Boolean {
        // This only replaces an existing entry and never inserts. It carries over the bundle, sort
        // order and expanded state, so a refreshed item keeps its local UI state.
        map[id]?.also {
            feed.relatedBundlePosts = it.relatedBundlePosts
            feed.localSortOrder = it.localSortOrder
            feed.isExpanded = it.isExpanded
            map[id] = feed
            return true
        }
        // An unknown id leaves the map untouched.
        return false
    }

    fun deleteFeedItem(id: String, map: HashMap<String, FeedItem>): HashMap<String, FeedItem> {
        // The input map is never mutated. An absent id returns the same instance, and a present
        // one returns a copy without the entry.
        if (!map.containsKey(id))
            return map

        return HashMap(map).apply { remove(id) }
    }

    fun getFeedView(parent: ViewGroup): View {
        // The parent supplies the layout params, but the view is not attached here.
        return LayoutInflater.from(parent.context).inflate(R.layout.view_feed_item, parent, false)
    }

    // Base content type plus additive feature flags, decoded again by getRealViewType
    fun getViewType(model: FeedUIModel?): Int {
        // Every flag value is larger than the base types (at most 13) plus all smaller flags
        // combined, so the sum stays decodable. For example, a poll with media and a share gives 2
        // + 100 + 12800 = 12902.
        val type = model?.feed?.contentType ?: ContentType.TextPost
        var viewType = when (type) {
            ContentType.PollPost -> 2
            ContentType.KudosPost -> 3
            ContentType.BirthdayPost -> 4
            ContentType.LeaveRequestPost -> 5
            ContentType.WorkAnniversaryPost -> 6
            ContentType.AvailabilityStatusPost -> 7
            ContentType.CompanyEventPost -> 8
            ContentType.AnnounceHirePost -> 9
            ContentType.SpotlightPost -> 10
            ContentType.PagePost -> 11
            ContentType.PromotionPost -> 12
            else -> 1
        }
        // A company announcement replaces the content-based type entirely, whatever its content
        // type.
        if (model?.feed?.isCompanyAnnouncement == true)
            viewType = 13

        if (hasMedia(model?.feed))
            viewType += 100

        if (hasGifArticle(model?.feed?.articleDetails))
            viewType += 200

        if (hasArticle(model?.feed))
            viewType += 400

        if (hasBundle(model))
            viewType += 800

        if (hasAttachment(model?.feed))
            viewType += 1600

        if (model?.hasThankCongrats == true)
            viewType += 3200

        if (model?.emptySharePost == true)
            viewType += 6400

        if (model?.share != null)
            viewType += 12800

        if (model?.isStaticStyle == true)
            viewType += 25600

        if (isWeatherAlert(model?.feed))
            viewType += 51200

        return viewType
    }

    @JvmOverloads
    fun getViewHolder(
        parent: ViewGroup,
        viewType: Int,
        showReact: Boolean = true,
        showDetail: Boolean = false,
        action: IAction1<in ExtraFeedHolder>? = null
    ) = getViewHolder(getFeedView(parent), viewType, showReact, showDetail, action)

    @JvmOverloads
    fun getViewHolder(
        view: View,
        viewType: Int,
        showReact: Boolean,
        showDetail: Boolean = false,
        action: IAction1<in ExtraFeedHolder>? = null
    ): TextViewHolder {
        val extra = ExtraFeedHolder()
        // The flags are written into extra before showReact and the caller's action run, so the
        // action sees them and can override them.
        val value = getRealViewType(viewType, extra)
        extra.setShowReact(showReact)
        action?.call(extra)
        // Any unknown or out-of-range base value falls back to the plain text holder.
        return when (value) {
            2 -> PollViewHolder(view, extra)
            3 -> KudosViewHolder(view, extra)
            4 -> BirthdayViewHolder(view, extra)
            5 -> LeaveStatusHolder(view, extra)
            6 -> AnniversaryViewHolder(view, extra)
            7 -> StatusViewHolder(view, extra)
            8 -> CompanyEventViewHolder(view, extra, showDetail)
            9 -> AnnounceHireViewHolder(view, extra)
            10 -> SpotlightViewHolder(view, extra)
            11 -> PageViewHolder(view, extra, showDetail)
            12 -> PromotionViewHolder(view, extra)
            13 -> AnnouncementViewHolder(view, extra, showDetail)
            else -> TextViewHolder(view, extra)
        }
    }

    // region private

    private fun mentionPattern(): Pattern = Pattern.compile("@\\[(.*?)\\]\\((.*?)\\)")
    private fun hashTagPattern(): Pattern = Pattern.compile("#\\w+")

    private fun obsFeedData(
        channelId: String,
        sortDesc: Boolean,
        network: Observable<Pair<Boolean, Date>>?,
        checkPending: IFunction1<in FeedItem, Boolean>?,
        feedData: IFunction1<in FeedData, ImmutableMap<String, FeedItem>>?
    ): Observable<Collection<FeedUIModel>>? {
        // With no network stream, the feed is treated as online. The Date is fixed once, at the
        // moment this observable is built.
        val online = network ?: Observable.just(Pair(true, Date()))
        val obsF = StoreFactory.getStore(FeedStore::class.java)?.obsState()
        val obsO = StoreFactory.getStore(OrganizationStore::class.java)?.obsState()
        val obsE = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()
        // If any store is unavailable, there is no stream at all rather than a partial one.
        return if (obsF != null && obsO != null && obsE != null)
            Observable.combineLatest(obsF, obsE, obsO, online,
                FeedDataCombiner(channelId, feedData, checkPending, sortDesc))
        else null
    }

    // Strips the feature flags added by getViewType into extra and returns the base type
    private fun getRealViewType(viewType: Int, extra: ExtraFeedHolder): Int {
        // Flags must be stripped from the largest down; checking a smaller one first would misread
        // a larger flag's value as that flag. 12902 yields share, then media, leaving base type 2.
        var value = viewType
        if (value >= 51200) {
            value -= 51200
            extra.setWeatherAlert(true)
        }
        if (value >= 25600) {
            value -= 25600
            extra.setStatic(true)
        }
        if (value >= 12800) {
            value -= 12800
            extra.setHasShare(true)
        }
        if (value >= 6400) {
            value -= 6400
            extra.setEmptyShare(true)
        }
        if (value >= 3200) {
            value -= 3200
            extra.setHasThankCongrats(true)
        }
        if (value >= 1600) {
            value -= 1600
            extra.setHasAttachment(true)
        }
        if (value >= 800) {
            value -= 800
            extra.setHasBundle(true)
        }
        if (value >= 400) {
            value -= 400
            extra.setHasArticle(true)
        }
        if (value >= 200) {
            value -= 200
            extra.setHasGifArticle(true)
        }
        if (value >= 100) {
            value -= 100
            extra.setHasMedia(true)
        }
        return value
    }

    internal fun addPendingItem(
        result: ArrayList<FeedUIModel>,
        data: FeedData,
        filter: FeedFilter,
        online: Pair<Boolean, Date>,
        update: IFunction1<in FeedUIModel, Boolean>
    ) {
        data.pendingItems.forEach {
            val create = it.localCreateInfo
            // Items with create info are kept only when they have no publish date, need no
            // approval and are not drafts.
            if (create == null ||
                    ((create.publishedDate == null) && !create.mustApproved && !create.saveAsDraft)) {
                val model = FeedUIModel(it, filter.search, online.first)
                // Raising lastChanged to the network timestamp makes the model count as changed
                // when connectivity changes.
                model.lastChanged = DateHelper.maxTime(model.lastChanged, online.second.time)
                // A null result is treated the same as false.
                if (update.call(model) == true)
                    result.add(model)
            }
        }
    }

    private fun openEditPost(context: Context, model: FeedUIModel) {
        val feed = model.feed
        // Only unpublished posts pass their publish date on to the editor; published ones pass
        // null.
        val updateDate = if (feed.isPublished) null else feed.publishedDate
        if (feed.contentType == ContentType.KudosPost) {
            val badge = feed.badge
            // The editor gets its own list, and a missing recipient list becomes an empty one.
            val users = feed.givenToEmployeeIds?.let{ ArrayList(it) } ?: arrayListOf()
            val kudosBgItem = KudosHelper.getKudosBgItem(
                feed.kudosBackgroundImageId,
                feed.kudosBackgroundTextColor,
                feed.kudosBackgroundOverlayColor,
                feed.kudosBackgroundCropParameters
            )
            context.startActivity(
                CreatePostActivity.getIntent(
                    context, feed.groupId, feed.id, feed.sharedPost?.id, badge, null, users, true,
                    feed.kudosBackgroundImageName, updateDate, kudosBgItem
                )
            )
        } else {
            // Only promotion and new-hire posts pass a special type; all others open as a default
            // post.
            val type = when (feed.contentType) {
                ContentType.PromotionPost -> NgSocContentType.PromotionPost
                ContentType.AnnounceHirePost -> NgSocContentType.AnnounceHirePost
                else -> null
            }
            CreatePostActivity.startActivity(
                context, feed.groupId, feed.id, type, true, updateDate,
                feed.isCompanyAnnouncement
            )
        }
    }

    // endregion

    private fun toMentionMap(list: List<MentionModel>?): Map<String, Employee> {
        if (list == null)
            return HashMap()

        return HashMap<String, Employee>().apply {
            // Mentions without a loaded employee are skipped. A repeated employeeId keeps the last
            // entry.
            list.forEach { m ->
                m.employee?.also { put(m.employeeId, it) }
            }
        }
    }

    private fun canRandomBundle(type: ContentType?): Boolean {
        return  type == ContentType.BirthdayPost || type == ContentType.AnnounceHirePost ||
                type == ContentType.WorkAnniversaryPost
    }

    private fun updateBundleDate(
        isSearch: Boolean,
        type: ContentType?,
        date: Date?,
        data: MapFilterData<FeedItem>,
        searchData: SearchData<FeedItem>?
    ) {
        // A null date, or a type other than these three, leaves the stored times unchanged.
        if (date == null) return

        val time = DateHelper.toUTC(date).time
        when (type) {
            ContentType.BirthdayPost -> {
                data.lastBirthday?.also {
                    // Only an earlier time replaces the stored one, so the earliest date is kept.
                    // The check always reads data, even when the write goes to searchData.
                    if (it <= time)
                        return
                }
                if (!isSearch)
                    data.lastBirthday = time
                else
                    searchData?.lastBirthday = time
            }
            ContentType.WorkAnniversaryPost -> {
                data.lastAnniversary?.also {
                    if (it <= time)
                        return
                }
                if (!isSearch)
                    data.lastAnniversary = time
                else
                    searchData?.lastAnniversary = time
            }
            ContentType.AnnounceHirePost -> {
                data.lastAnnounceHire?.also {
                    if (it <= time)
                        return
                }
                if (!isSearch)
                    data.lastAnnounceHire = time
                else
                    searchData?.lastAnnounceHire = time
            }
        }
    }

    internal fun getLoadingFeedItems(max: Int, online: Boolean, search: String? = null, extra: Int = 0): Collection<FeedUIModel> {
        val models = ArrayList<FeedUIModel>()
        for (i in 0 until max) {
            val feed = FeedItem()
            val model = FeedUIModel(feed, search, online)
            // extra offsets the ids so that placeholder batches do not collide. For example, max =
            // 3 and extra = 10 give feed_10 to feed_12. A max of zero or less returns an empty
            // list.
            feed.id = "feed_" + (i + extra)
            model.isEmpty = true
            models.add(model)
        }
        return models
    }

    internal fun addCommentUIModel(
        result: ArrayList<CommentUIModel>,
        f: FeedState,
        e: EmployeeState,
        isInGroup: Boolean,
        feedId: String,
        commentId: String,
        isParent: Boolean? = null
    ) {
        // Nothing is added when the feed has no comment data or the comment id is unknown.
        val data = f.commentMap.get(feedId)
        data?.getCommentById(commentId)?.also { item ->
            val model = CommentUIModel(item, isInGroup)
            // A comment whose employee update fails is dropped. isParent is set only on comments
            // that are kept.
            if (model.updateEmployee(e.employeeMap, f)) {
                result.add(model)
                model.isParent = isParent
            }
        }
    }
}
