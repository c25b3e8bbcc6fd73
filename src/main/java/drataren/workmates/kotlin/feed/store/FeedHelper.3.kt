package drataren.workmates.kotlin.feed.store

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import drataren.android.framework.data.ImmutableMap
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.CollectionHelper
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.group.business.GroupHelper
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.feed.model.AnnouncementFilter
import drataren.workmates.kotlin.feed.model.ArticleDetail
import drataren.workmates.kotlin.feed.model.ArticleType
import drataren.workmates.kotlin.feed.model.ContentType
import drataren.workmates.kotlin.feed.model.FeedFilter
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.model.PostRestrictModel
import drataren.workmates.kotlin.org.store.OrganizationState
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DetectModel
import drataren.workmates.kotlin.share.model.MapFilterData
import drataren.workmates.kotlin.share.model.SearchData
import drataren.workmates.kotlin.share.model.SyncType
import drataren.workmates.kotlin.share.span.TextClickableSpan
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Random

object FeedHelper {

    fun extractFeedModels(list: ArrayList<FeedUIModel>,
                          employee: Employee,
                          filter: FeedFilter,
                          data: MapFilterData<FeedItem>,
                          employeeMap: Map<String, Employee>,
                          orgState: OrganizationState,
                          feedState: FeedState,
                          postRestrict: PostRestrictModel?,
                          sortPinPost: Boolean = false) {

        val searchedIds = HashMap<String, FeedItem?>()
        // Search results are added first, and their ids are recorded so the main loop below does
        // not add them twice.
        if (filter.isSearch) {
            var code = data.code
            var search = data.search
            if (filter.id != null) {
                // filter.id picks a per-filter search. If none is stored, code 0 and an empty map
                // stand in.
                code = data.searchList[filter.id]?.code ?: 0
                search = data.searchList[filter.id]?.search ?: HashMap()
            }

            // Results stored under a different code belong to an earlier query and are skipped.
            if (code == filter.code) {
                for ((id, item) in search) {
                    if (item.isLocalExist && item.isPublished) {
                        val feedModel = FeedUIModel(item, filter.search)
                        if (feedModel.updateEmployee(employeeMap, feedState, orgState)
                            && filterFeedModel(feedModel, employee, filter.scopes, filter.types)
                        ) {
                            updateRestriction(item.groupId, feedModel, postRestrict)
                            feedModel.sortPinPost = sortPinPost
                            searchedIds[id] = null
                            list.add(feedModel)
                        }
                    }
                }
            }
        }

        // Once a search term is present, only search results are shown and main data is left out.
        if (filter.hasSearch()) {
            return
        }

        for ((id, item) in data.main) {
            if (item.isLocalExist && item.isPublished && !searchedIds.containsKey(id)) {
                val feedModel = FeedUIModel(item, filter.search)
                if (feedModel.updateEmployee(employeeMap, feedState, orgState)
                    && filterFeedModel(feedModel, employee, filter.scopes, filter.types) &&
                    (!filter.isSearch || !feedModel.hasBundles())) {
                    updateRestriction(item.groupId, feedModel, postRestrict)
                    feedModel.sortPinPost = sortPinPost
                    list.add(feedModel)
                }
            }
        }
    }

    fun extractAnnouncementFeed(result: ArrayList<FeedUIModel>,
                                employee: Employee,
                                filter: AnnouncementFilter,
                                data: MapFilterData<FeedItem>,
                                employeeMap: Map<String, Employee>,
                                orgState: OrganizationState,
                                feedState: FeedState) {

        val searchedIds = ArrayList<String>()
        // Search results count only when they match the current filter code.
        if (filter.code == data.code && filter.isSearch) {
            for ((id, item) in data.search) {
                val validLocal = item.isLocalExist
                val cfv = filterAnnouncementFeed(item, employee, employeeMap[item.authorId], filter)
                if (validLocal && cfv) {
                    searchedIds.add(id)
                    val feedItem = FeedUIModel(item, filter.search, true)
                    if (feedItem.updateEmployee(employeeMap, feedState, orgState)) {
                        result.add(feedItem)
                    }
                }
            }
        }

        // With a search term, only search results are returned.
        if (filter.hasSearch()) {
            return
        }

        for ((id, item) in data.main) {
            val validLocal = item.isLocalExist
            // searchedIds is a list, so each lookup is a linear scan.
            if (validLocal && !searchedIds.contains(id)
                    && filterAnnouncementFeed(item, employee, employeeMap[item.authorId], filter)) {
                val feedItem = FeedUIModel(item, filter.search, true)
                if (feedItem.updateEmployee(employeeMap, feedState, orgState)) {
                    result.add(feedItem)
                }
            }
        }
    }

    fun sortFeedModels(list: java.util.ArrayList<FeedUIModel>, isDesc: Boolean = true, sortPin: Boolean = false, sortCreate: Boolean = false) {
        // Order: pinned posts first, newest pin first. Then unacknowledged mandatory-read posts
        // aimed at the current employee. Then by date (descending unless isDesc is false), then
        // ascending localSortOrder, and finally id descending so equal items keep a stable order.
        list.sortWith(Comparator<FeedUIModel> { feedModel1, feedModel2 ->
            val feed1 = feedModel1.feed
            val feed2 = feedModel2.feed
            if (sortPin) {
                if (feed1.pinnedDate != null && feed2.pinnedDate != null) {
                    val compare = DateHelper.compare(feed2.pinnedDate, feed1.pinnedDate)
                    // Two pinned posts with the same pin date are ordered by id descending, and
                    // the later date checks are skipped.
                    return@Comparator if (compare == 0) StringHelper.compare(feed2.id, feed1.id) else compare
                }
                if (feed2.pinnedDate != null) {
                    return@Comparator 1
                } else if (feed1.pinnedDate != null) {
                    return@Comparator -1
                }
            }

            val isMandatory1 = feed1.contentType == ContentType.MandatoryReadPost
                    && !feed1.isAcknowledged && feed1.isCurrentEmployeeAudience
            val isMandatory2 = feed2.contentType == ContentType.MandatoryReadPost
                    && !feed2.isAcknowledged && feed2.isCurrentEmployeeAudience
            when {
                isMandatory1 != isMandatory2 -> {
                    // Only one of the two is an unacknowledged mandatory post here; that one goes
                    // first regardless of date.
                    return@Comparator if (isMandatory2) 1 else -1
                }
            }

            var date = feed1.publishedDate
            if (sortCreate || date == null) {
                date = feed1.createdOn
            }

            var date2 = feed2.publishedDate
            if (sortCreate || date2 == null) {
                date2 = feed2.createdOn
            }

            // publishedDate falls back to createdOn per item, so unpublished items sort by
            // creation time. With sortCreate, both sides always use createdOn.
            var compare = if (isDesc) date2!!.compareTo(date!!) else date.compareTo(date2!!)

            // check local sort
            if (compare == 0) {
                compare = ShareHelper.compareInt(feed1.localSortOrder, feed2.localSortOrder)
            }

            // check id
            if (compare == 0) StringHelper.compare(feed2.id, feed1.id) else compare
        })
    }

    private fun linkText(context: Context, text: String, link: String, textColor: Int? = null): SpannableString {
        val spanText = SpannableString(text)
        val color = textColor
                ?: ShareHelper.getColor(context, R.color.text_primary_color)
        // opens the link when the span is clicked
        val listener = object : IAction1<View> {
            override fun call(view: View?) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            }
        }
        // The clickable span covers the whole text, and its click opens link with ACTION_VIEW.
        spanText.setSpan(TextClickableSpan(color, Typeface.DEFAULT, listener), 0, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return spanText
    }

    fun updateRestriction(channelId: String?, feed: FeedUIModel, model: PostRestrictModel?) {
        // With no restriction model, the feed's permission flags are left as they are.
        if (model == null) {
            return
        }

        // channelId not null ( group), channelId is null ( general post)
        val gId = channelId ?: GroupHelper.getCompanyId()

        val isGeneralFeed = GroupHelper.isCompanyFeed(gId)
        val eModel = model.channelMap?.get(gId)

        // lastChanged only moves forward, to the channel's update time when that is later.
        val upTime = if (eModel?.updatedOn != null) eModel.updatedOn!!.time else null
        if (upTime != null) {
            feed.lastChanged = Math.max(upTime, feed.lastChanged)
        }

        // manual pin
        feed.canPinPost = ChannelHelper.checkPinPostRestriction(eModel)

        // shared kudos
        feed.canShareKudos = model.mergeRestrict?.canPostKudos != false

        // comment
        feed.inGroup = isGeneralFeed || (eModel?.isMember ?: false)
        // A channel missing from channelMap allows commenting. Elvis binds tighter than || and &&,
        // so a null setting counts as enabled.
        feed.commentEnabled = eModel == null || eModel.settings?.isCommentingEnabled ?: true
        feed.canSharePost = model.mergeRestrict?.canPostSimplePosts ?: true
        // Commenting requires both the post restriction (true if absent) and commentEnabled,
        // unless the channel is unknown.
        feed.canPostComment = (eModel == null
                || eModel.localPostRestriction?.canPostComments ?: true
                && feed.commentEnabled)
    }

    fun bundlePinPosts(list: ArrayList<FeedUIModel>) {
        val rs = ArrayList<FeedUIModel>()
        var mate: FeedUIModel? = null
        var time: Date? = null
        for (feed in list) {
            feed.showBundle = false
            val pinned = feed.feed.pinnedDate
            if (pinned == null) {
                continue
            }

            // Only a strictly later pin date replaces the current head. The earlier head, or a
            // post with an equal pin date, is queued for removal.
            if (DateHelper.compare(time, pinned) < 0) {
                if (mate != null) {
                    rs.add(mate)
                }
                mate = feed
                time = pinned
            } else {
                rs.add(feed)
            }
        }

        // remove all pinned, not most pin post
        list.removeAll(rs.toSet())

        // update bundle
        mate?.share?.hasPinPost = true
        mate?.lastChanged = Date().time
        mate?.pinCount = rs.size + 1
    }

    fun updatePollAnswer(feed: FeedItem?, answerId: String?): Boolean {
        if (feed?.pollDetails?.answers != null) {
            var isChanged: Boolean
            for (answer in feed.pollDetails?.answers!!) {
                // user selected this answer
                isChanged = StringHelper.equals(answerId, answer.id)
                // Single-choice vote: the chosen answer gains a vote and the previously voted
                // answer loses one. For example, A(5, voted) and B(2) with answerId B become A(4)
                // and B(3). A null answerId removes the user's vote.
                if (isChanged && !answer.isLoggedInUserVoted) {
                    answer.numberOfVotes += 1
                    answer.isLoggedInUserVoted = true
                } else if (!isChanged && answer.isLoggedInUserVoted) {
                    answer.numberOfVotes -= 1
                    answer.isLoggedInUserVoted = false
                }
            }

            // lastChanged is stamped whenever the poll has answers, even if no vote count moved.
            feed.lastChanged = Date().time
            return true
        }

        return false
    }

    fun updateSharePost(map: HashMap<String, FeedItem>, id: String?, answerId: String?): Boolean {
        var isChanged = false
        for (item in map) {
            val shareFeed = item.value
            // Every item that shares the poll post gets the same vote change applied to its own
            // sharedPost copy.
            if (shareFeed.sharedPost != null && shareFeed.sharedPost!!.id == id) {
                updatePollAnswer(shareFeed.sharedPost, answerId)
                shareFeed.lastChanged = Date().time
                isChanged = true
            }
        }

        return isChanged
    }

    fun updateMapFilter(newData: MapFilterData<FeedItem>,
                        data: MapFilterData<FeedItem>,
                        detect: DetectModel<FeedItem>,
                        type: SyncType,
                        filterId: Long?,
                        code: Long,
                        isSearch: Boolean) {

        // default
        var searchMain = HashMap<String, FeedItem>()
        var mainMain = data.main
        var searchObjs = data.search

        var lastDate = data.lastDate
        var hasMore = data.hasMore

        var searchLastDate = data.lastSearchDate
        var hasSearchMore = data.hasSearchMore

        if (!isSearch ) {
            // update main data
            mainMain = if (detect.shouldReset || type == SyncType.LATEST) {
                HashMap()
            } else mainMain

            mainMain = updateSource(mainMain, detect.items)
            // CHANGED syncs keep the paging state, and MORE keeps lastDate as the paging cursor.
            // Only LATEST or a reset moves both forward from detect.
            hasMore = if (type == SyncType.CHANGED) hasMore else detect.itemsLeft
            lastDate = if (type == SyncType.MORE) lastDate else detect.lastUpdatedOn
            // A non-search sync clears search paging, and searchMain stays empty, so
            // newData.search ends up empty.
            searchLastDate = null
            hasSearchMore = false
            mainMain = updateDetect(mainMain, detect.changes)
        }
        else {
            // update search data
            if (filterId == null) {
                // A new search code means a different query, so results from the old query are
                // dropped.
                searchObjs = if (detect.shouldReset || type == SyncType.LATEST || code != data.code) {
                    HashMap()
                } else searchObjs

                searchObjs = updateSource(searchObjs, detect.items)

                hasSearchMore = if (type == SyncType.CHANGED) hasSearchMore else detect.itemsLeft
                searchLastDate = if (type == SyncType.MORE) searchLastDate else detect.lastUpdatedOn
                searchMain = updateDetect(searchObjs, detect.changes)
            } else {
                val searchData = data.searchList[filterId]
                searchObjs = searchData?.search ?: HashMap()

                val searchMore = searchData?.hasSearchMore ?: false
                searchLastDate = searchData?.lastSearchDate

                // A filter with no stored SearchData, or one stored under another code, starts
                // empty.
                searchObjs = if (detect.shouldReset
                        || type == SyncType.LATEST
                        || searchData == null
                        || code != searchData.code) {
                    HashMap()
                } else searchObjs

                searchObjs = updateSource(searchObjs, detect.items)

                hasSearchMore = if (type == SyncType.CHANGED) searchMore else detect.itemsLeft
                searchLastDate = if (type == SyncType.MORE) searchLastDate else detect.lastUpdatedOn
                searchMain = updateDetect(searchObjs, detect.changes)
            }
        }

        // save data
        if (filterId == null) {
            // remove bundleIds
            for ((id, removed) in data.bundleIds) {
                // Ids mapped to null in bundleIds are dropped from main.
                if (removed == null && mainMain.containsKey(id)) {
                    mainMain.remove(id)
                }
            }

            newData.lastDate = lastDate
            newData.bundleIds = data.bundleIds
            // This assigns the same map reference, so the later newData.searchList[filterId] write
            // also lands in data.searchList.
            newData.searchList = data.searchList // Keep old search map
            newData.hasSearchMore = hasSearchMore
            newData.lastSearchDate = searchLastDate
            newData.main = mainMain
            newData.code = code
            newData.lastBirthday = data.lastBirthday
            newData.lastAnniversary = data.lastAnniversary
            newData.lastAnnounceHire = data.lastAnnounceHire
            newData.hasMore = hasMore
            newData.search = searchMain
        }

        if (filterId != null) {
            newData.lastDate = lastDate
            newData.searchList = data.searchList // Keep old search map
            newData.hasSearchMore = hasSearchMore
            newData.lastSearchDate = searchLastDate
            newData.main = mainMain
            newData.code = code
            newData.hasMore = hasMore
            newData.search = searchMain

            // add new one
            val oldFilter = data.searchList[filterId]
            // An existing SearchData is updated in place rather than copied.
            val newFilter = oldFilter ?: SearchData()
            newData.searchList[filterId] = newFilter
            newFilter.hasSearchMore = hasSearchMore
            newFilter.lastSearchDate = searchLastDate
            newFilter.lastBirthday = oldFilter?.lastBirthday
            newFilter.search = searchMain
            newFilter.code = code
            newFilter.lastAnniversary = oldFilter?.lastAnniversary
            newFilter.lastAnnounceHire = oldFilter?.lastAnnounceHire
            newFilter.bundleIds = oldFilter?.bundleIds ?: ImmutableMap()
        }

    }

    fun randomKudosBackgroundId(): String {
        return when (Random().nextInt(2)) {
            0 -> "innovation"
            1 -> "performance"
            else -> "congratulations"
        }
    }

    fun hasMedia(feed: FeedItem?): Boolean {
        return !CollectionHelper.isEmpty(feed?.media)
    }

    fun hasArticle(feed: FeedItem?): Boolean {
        // Giphy articles are excluded here and reported by hasGifArticle instead.
        return feed?.articleDetails != null && feed.articleDetails?.type != ArticleType.Giphy
    }

    fun allowComment(feed: FeedItem): Boolean {
        return !feed.isPending && feed.areCommentsEnabled
                && feed.commentPermissions != null && feed.commentPermissions!!.canCreate == true
    }

    fun hasBundle(feed: FeedUIModel?): Boolean {
        return feed != null && feed.showBundle && !CollectionHelper.isEmpty(feed.bundleEmployees)
    }

    fun hasAttachment(feed: FeedItem?): Boolean {
        // Attachments still held in localCreateInfo count too, so posts still being created show
        // them.
        val files = if (feed?.localCreateInfo != null) feed.localCreateInfo!!.attachments else null
        return !CollectionHelper.isEmpty(feed?.attachments) || !CollectionHelper.isEmpty(files)
    }

    fun getKudosBg(item: String?): Int {
        var resId = R.drawable.bg_kudos_1

        // Null or unrecognized names fall back to bg_kudos_1.
        if (item == null) return resId

        when (item) {
            "performance" -> resId = R.drawable.bg_kudos_2
            "congratulations" -> resId = R.drawable.bg_kudos_3
            "innovation" -> resId = R.drawable.bg_kudos_1
        }

        return resId
    }

    fun articleParseSuccess(value: String?): Boolean {
        return StringHelper.equals(value, "ParseSuccess")
    }

    fun enableFeedAction(model: FeedUIModel): Boolean {
        // Items not yet synced always allow actions.
        return !model.feed.isSynced || enableFeedAction(model.feed)
    }

    fun hasGifArticle(detail: ArticleDetail?): Boolean {
        return detail != null && detail.type == ArticleType.Giphy
    }

}
