package drataren.workmates.kotlin.feed.store

import android.text.Spannable
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import io.reactivex.Observable
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.function.IAction1
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.employee.action.SearchEmployeeAction
import drataren.workmates.kotlin.employee.model.EmployeeFilter
import drataren.workmates.kotlin.employee.model.SearchEmployeeParam
import drataren.workmates.kotlin.employee.model.SearchEmployeeParams
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.feed.model.CommentUIModel
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.kudos.model.KudosBackgroundUIModel
import drataren.workmates.kotlin.org.store.OrganizationStore
import drataren.workmates.kotlin.setting.store.SettingStore
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.SyncType
import drataren.workmates.shared.utilities.NetworkMessageHelper

object FeedHelper {
    fun obsPendingComment(channelId: String?, obsSync: Observable<Boolean>): Observable<Collection<CommentUIModel>>? {
        val empObs = (StoreFactory.getStore(EmployeeStore::class.java) as EmployeeStore?)?.obsState()
        val feedObs = (StoreFactory.getStore(FeedStore::class.java) as FeedStore?)?.obsState()
        val channelObs = ChannelHelper.obsChannelUIModel(channelId)
        // A null result means a needed store or channel stream is missing. combineLatest emits
        // only after all four sources, including obsSync, have emitted once.
        if (empObs != null && feedObs != null && channelObs != null)
            return Observable.combineLatest(
                    feedObs,
                    empObs,
                    channelObs,
                    obsSync,
                    PendingCommentMapper(channelId)
            )
        return null
    }

    fun obsPinFeed(channelId: String?): Observable<Collection<FeedUIModel>>? {
        val obsRestrict = ChannelHelper.obsMergePostRestriction()
        val feedObs = StoreFactory.getStore(FeedStore::class.java)?.obsState()
        val orgObs = StoreFactory.getStore(OrganizationStore::class.java)?.obsState()
        val empObs = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()
        // All four sources must exist. Nothing is emitted until each has produced a value.
        if (feedObs != null && orgObs != null && empObs != null && obsRestrict != null)
            return Observable.combineLatest(
                    feedObs,
                    empObs,
                    obsRestrict,
                    orgObs,
                    PinFeedMapper(channelId)
            )
        return null
    }

    fun obsKudosBackgrounds(): Observable<Collection<KudosBackgroundUIModel>>? {
        return StoreFactory.getStore(FeedStore::class.java)?.obsState()?.map(KudosBackgroundsMapper)
    }
    
    fun obsFavoriteFeed(): Observable<Collection<FeedUIModel>>? {
        val obsRestrict = ChannelHelper.obsMergePostRestriction()
        val feedObs = (StoreFactory.getStore(FeedStore::class.java) as FeedStore?)?.obsState()
        val orgObs = (StoreFactory.getStore(OrganizationStore::class.java) as OrganizationStore?)?.obsState()
        val empObs = (StoreFactory.getStore(EmployeeStore::class.java) as EmployeeStore?)?.obsState()
        if (feedObs != null && orgObs != null && empObs != null && obsRestrict != null)
            return Observable.combineLatest(
                    feedObs,
                    empObs,
                    obsRestrict,
                    orgObs,
                    FavoriteFeedMapper)
        return null
    }

    fun obsBundleFeed(bundledPostsNotificationId: String,
                      obsFilter: Observable<String>): Observable<Collection<FeedUIModel>>? {
        val settingsObs = SettingStore.getInstance().obsState()
        val restrictObs = ChannelHelper.obsMergePostRestriction()
        val feedObs = (StoreFactory.getStore(FeedStore::class.java) as FeedStore?)?.obsState()
        val orgObs = (StoreFactory.getStore(OrganizationStore::class.java) as OrganizationStore?)?.obsState()
        val empObs = (StoreFactory.getStore(EmployeeStore::class.java) as EmployeeStore?)?.obsState()
        // settingsObs and obsFilter are not null-checked here. obsFilter must emit before any
        // bundle feed appears.
        if (feedObs != null && orgObs != null && empObs != null && restrictObs != null)
            return Observable.combineLatest(
                    feedObs,
                    empObs,
                    orgObs,
                    obsFilter,
                    settingsObs,
                    restrictObs,
                    BundleFeedMapper(bundledPostsNotificationId)
            )
        return null
    }

    fun searchMention(filter: EmployeeFilter, syncType: SyncType, channelId: String?, action: IAction1<in EmployeeFilter>?): EmployeeFilter {
        // The caller's filter is cloned, so the caller's own filter object is left unchanged.
        val newFilter = filter.cloneFilter()
        // Company channels drop the channel scope, so the mention search covers every employee.
        newFilter.channelId = if (ChannelHelper.isCompanyChannel(ChannelHelper.getChannelId(channelId))) null else channelId
        action?.call(newFilter)

        // The remote search runs only when online and when the filter, after the action, has
        // criteria. The new filter is returned either way.
        if (!NetworkMessageHelper.isShowOffline() && newFilter.hasFilter()) {
            val searchParamRequest = SearchEmployeeParam()
            val searchParams = SearchEmployeeParams()
            searchParams.code = newFilter.code
            searchParamRequest.groupId = newFilter.channelId
            searchParams.includeCriteria = searchParamRequest
            searchParams.isSearchFullNameOnly = true
            searchParams.search = newFilter.search ?: ""
            SearchEmployeeAction(true, searchParams, syncType).start()
        }
        return newFilter
    }

    // Dispatches touches on clickable spans; URL spans are opened through ShareHelper.
    fun customTouchForSpan(): View.OnTouchListener? {
        return View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP) {
                // Touch coordinates are relative to the view, so padding is removed and scroll is
                // added to map them into the text layout's coordinate space.
                var y = event.y.toInt()
                var x = event.x.toInt()

                val widget = (v as? TextView)
                y -= widget?.totalPaddingTop ?: 0
                x -= widget?.totalPaddingLeft ?: 0
                x += widget?.scrollX ?: 0
                y += widget?.scrollY ?: 0

                val layout = widget?.layout
                val line = layout?.getLineForVertical(y) ?: 0
                val off = layout?.getOffsetForHorizontal(line, x.toFloat()) ?: 0

                val text = widget?.text ?: ""
                // Copying into a Spannable lets getSpans work even when the TextView holds plain
                // text.
                val buffer = Spannable.Factory.getInstance().newSpannable(text)
                val link = buffer.getSpans(off, off, ClickableSpan::class.java)
                if (link.isNotEmpty()) {
                    // getOffsetForHorizontal can return the text length at the very end, so the
                    // bounds check keeps indexing inside the buffer.
                    val literal = if (off < buffer.length) buffer[off] else null
                    // A touch past the end of a line snaps to its last offset, usually the
                    // newline; skipping it keeps blank space beside a link from opening it.
                    if (literal != null && literal != '\n') {
                        // Only ACTION_UP triggers the span, and only when ShareHelper.validClick()
                        // allows it.
                        if (widget != null && event.action == MotionEvent.ACTION_UP && ShareHelper.validClick()) {
                            val span = link[0]
                            if (span is URLSpan)
                                ShareHelper.processURL(v.context, span.url)
                            else
                                span.onClick(widget)
                        }
                        // ACTION_DOWN is consumed too, because without it the view may never
                        // receive the matching ACTION_UP that fires the click.
                        return@OnTouchListener true
                    }
                }
            }
            false
        }
    }
}
