/*
 * Shows a three-column grid of kudos badges, filtered by a search box, and either hands the tapped
 * badge back to the caller or starts creating a kudos post with it. The arguments read in
 * onInitArguments pick the mode. A non-empty badge id means selection mode, where a tap returns
 * the badge through resultAction. Otherwise a tap is routed, using the workmates setting, the
 * channel id and the latest posting info, into CreatePostActivity or a channel picker. Search text
 * is pushed into a BehaviorSubject that feeds the badge query, so the grid re-filters on each
 * change.
 */
package drataren.workmates.kotlin.kudos.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import java.io.Serializable

import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.group.business.GroupHelper
import drataren.workmates.kotlin.channel.ui.SelectChannelActivity
import drataren.workmates.kotlin.feed.model.PostingInfo
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.kudos.action.SyncKudosBadgeAction
import drataren.workmates.kotlin.kudos.model.KudosBadgeItem
import drataren.workmates.kotlin.kudos.store.KudosHelper
import drataren.workmates.kotlin.kudos.ui.list.KudosBadgeAdapter
import drataren.workmates.kotlin.kudos.ui.list.KudosBadgeViewHolder
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.fragment.ListFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.params.FeedParams
import drataren.workmates.kotlin.share.view.HeaderActionView
import drataren.workmates.kotlin.share.view.SearchBoxView
import drataren.workmates.shared.utilities.CollectionHelper
import drataren.workmates.social.models.PostingType
import drataren.workmates.social.models.constants.ContentType
import drataren.workmates.social.socialPost.ui.CreatePostActivity

class KudosBadgeFragment : ListFragment<KudosBadgeItem, KudosBadgeViewHolder>() {

    private lateinit var searchBoxView: SearchBoxView
    private lateinit var headerActionView: HeaderActionView
    private var postingInfo: PostingInfo? = null
    private var badgeId: String? = null
    /**
     * True only when a non-empty badge id was passed in; it switches both the header buttons and
     * what a badge tap does.
     */
    private var isSelected = false
    private var feedId: String? = null
    private var authorId: String? = null
    private var channelId: String? = null
    private var changePosting = false
    private var shareFeedId: String? = null
    private var employeeIds: ArrayList<String>? = null
    /**
     * Starts with an empty filter so the badge query has a value to filter by before any text is
     * typed, and the subject replays the latest text to any new subscriber.
     */
    private val filterSubject = BehaviorSubject.createDefault("")

    override fun onInitArguments() {
        super.onInitArguments()
        badgeId = arguments?.getString(ActivityHelper.id())
        feedId = arguments?.getString(ActivityHelper.feedId())
        authorId = arguments?.getString(ActivityHelper.employeeId())
        channelId = arguments?.getString(ActivityHelper.channelId())
        shareFeedId = arguments?.getString(ActivityHelper.shareId())
        employeeIds = arguments?.getStringArrayList(ActivityHelper.employeeIds())
        changePosting = arguments?.getBoolean(ActivityHelper.changePosting()) ?: false

        // For example, a badge id of "abc" gives selection mode, while a null or empty id gives
        // post-creation mode.
        isSelected = !StringHelper.isEmpty(badgeId)
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        // Every resume starts a new badge sync, so the list observed through obsSource can change
        // while the screen is visible.
        SyncKudosBadgeAction().start()
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_kudos_badge
    }

    override fun onAfterInitView(view: View) {
        isSynced = true

        // Pull-to-refresh is turned off, so the list is refreshed only by the sync started on
        // resume.
        swipeRefreshLayout?.isEnabled = false
        emptySearchView = view.findViewById(R.id.emptyView)

        searchBoxView = view.findViewById(R.id.searchBoxView)
        headerActionView = view.findViewById(R.id.headerActionView)

        // Selection mode shows only a back button; post-creation mode also shows an enabled Cancel
        // action.
        if (isSelected) {
            headerActionView.showBack()
        } else {
            val cancel = getString(R.string.cancel)
            headerActionView.setActionText(cancel)
            headerActionView.enableAction(true)
            headerActionView.showBackAction()
        }

        val title = getString(R.string.Kudos_Badge)
        headerActionView.setTitle(title)
        val hintText = getString(R.string.Which_kudos_would_you_like_to_give)
        searchBoxView.setHintText(hintText)

        headerActionView.setExecuteAction(object : IAction0 {
            override fun call() {
                // If the fragment is detached, the action returns without setting a result or
                // closing.
                val activity = activity ?: return
                activity.setResult(Activity.RESULT_OK)
                closeAction?.call()
            }
        })

        headerActionView.setCancelAction(object : IAction0 {
            override fun call() {
                closeAction?.call()
            }
        })

        searchBoxView.setSearchAction(object : IAction1<String?> {
            override fun call(search: String?) {
                // A null or empty search clears isSearch and sends an empty string, which brings
                // the unfiltered list back.
                isSearch = !StringHelper.isEmpty(search)
                filterSubject.onNext(search ?: "")
            }
        })
    }

    override fun addDataInfo(dataInfos: ArrayList<DataInfo<*>>) {
        super.addDataInfo(dataInfos)

        // Posting info is observed only when no channel was given or the channel is the company
        // feed, because these are the only tap paths that read postingInfo.
        if (channelId == null || GroupHelper.isCompanyFeed(channelId)) {
            val dataInfo = object : DataInfo<PostingInfo>() {
                override fun source(): Observable<PostingInfo>? {
                    return FeedHelper.obsPostingInfo()
                }

                override fun onData(data: PostingInfo) {
                    postingInfo = data
                }
            }

            dataInfos.add(dataInfo)
        }
    }

    override fun obsSource(): Observable<Collection<KudosBadgeItem>>? {
        // The subject is hidden, so the query can read filter values but cannot push new ones.
        return KudosHelper.obsKudosBadge(filterSubject.hide())
    }

    override fun getColumnSize(): Int {
        return 3
    }

    override fun createAdapter(): DetectRecyclerAdapter<KudosBadgeItem, KudosBadgeViewHolder> {
        // A null activity ends the tap silently. Every branch except the channel picker finishes
        // the activity with RESULT_OK after starting CreatePostActivity.
        val listener = object : IAction1<KudosBadgeItem?> {
            override fun call(item: KudosBadgeItem?) {
                val activity = activity ?: return

                if (isSelected) {
                    val intent = Intent()
                    // The item may be null, so it is cast to a nullable Serializable for the
                    // extra.
                    intent.putExtra(ActivityHelper.badgeItem(), item as Serializable?)

                    resultAction?.call(intent)
                } else {
                    val currentChannelId = channelId
                    // Without workmates, the post always goes to the company id with an empty
                    // participant map and no author, whatever channel was passed in.
                    if (!SettingHelper.hasWorkmates()) {
                        val companyId = GroupHelper.getCompanyId()
                        CreatePostActivity.startActivity(activity,
                                companyId,
                                feedId,
                                null,
                                shareFeedId,
                                item,
                                HashMap(),
                                employeeIds,
                                false,
                                false,
                                false
                        )
                        activity.setResult(Activity.RESULT_OK)
                        activity.finish()
                    } else {
                        // This is computed once here and reused in the no-channel branch below,
                        // where it is passed on to openCreatePost.
                        val isCompanyFeed = GroupHelper.isCompanyFeed(currentChannelId)
                        if (currentChannelId != null) {
                            if (isCompanyFeed) {
                                // If no posting info has arrived yet, a fresh empty PostingInfo is
                                // used in its place.
                                openCreatePost(activity, true, postingInfo
                                        ?: PostingInfo(), item)
                                activity.setResult(Activity.RESULT_OK)
                                activity.finish()
                            } else {
                                // Any other explicit channel posts straight into it, passing the
                                // author and the changePosting flag from the arguments.
                                CreatePostActivity.startActivity(activity,
                                        currentChannelId,
                                        feedId,
                                        authorId,
                                        shareFeedId,
                                        item,
                                        null,
                                        employeeIds,
                                        false,
                                        changePosting,
                                        false
                                )
                                activity.setResult(Activity.RESULT_OK)
                                activity.finish()
                            }
                        } else {
                            val selectedPostingInfo = postingInfo
                            // With no channel given, a channel stored in the last posting info is
                            // used. If there is none, the channel picker opens with the badge and
                            // ids packed into FeedParams.
                            if (selectedPostingInfo?.channelId != null) {
                                openCreatePost(activity, isCompanyFeed, selectedPostingInfo, item)
                                activity.setResult(Activity.RESULT_OK)
                                activity.finish()
                            } else {
                                val params = FeedParams()
                                params.contentType = ContentType.KudosPost
                                params.feedId = feedId
                                params.shareFeedId = shareFeedId
                                params.badgeItem = item
                                params.employeeIds = employeeIds

                                // This is the only branch that does not finish the activity, so
                                // this screen stays open under the picker.
                                SelectChannelActivity.startActivityForResult(activity, params, false, ActivityHelper.requestClose())
                            }
                        }
                    }
                }
            }
        }

        return KudosBadgeAdapter(badgeId, listener)
    }

    private fun openCreatePost(context: Context, isCompanyFeed: Boolean, postingInfo: PostingInfo, kudosBadgeItem: KudosBadgeItem?) {
        // When the caller targets the company feed but the posting info points at another channel,
        // that info is ignored. The post goes to the company with no feed or share id, and the
        // last two flags are set to true.
        if (isCompanyFeed && !GroupHelper.isCompanyFeed(postingInfo.channelId)) {
            val companyId = GroupHelper.getCompanyId()
            CreatePostActivity.startActivity(context,
                    companyId,
                    null,
                    authorId,
                    null,
                    kudosBadgeItem,
                    null,
                    employeeIds,
                    false,
                    true,
                    true
            )
        } else {
            val locationIds = postingInfo.locationIds
            val divisionIds = postingInfo.divisionIds
            val departmentIds = postingInfo.departmentIds

            // Only non-empty id lists become participant entries. For example, locations [a, b]
            // with empty divisions and departments gives a map holding only LOCATION.
            val participants = HashMap<PostingType, ArrayList<String>>()
            if (!CollectionHelper.isEmpty(locationIds)) {
                participants[PostingType.LOCATION] = locationIds
            }

            if (!CollectionHelper.isEmpty(divisionIds)) {
                participants[PostingType.DIVISION] = divisionIds
            }

            if (!CollectionHelper.isEmpty(departmentIds)) {
                participants[PostingType.DEPARTMENT] = departmentIds
            }

            // The final flag passes isCompanyFeed through, unlike the company branch above, which
            // always passes true.
            CreatePostActivity.startActivity(context,
                    postingInfo.channelId,
                    feedId,
                    authorId,
                    shareFeedId,
                    kudosBadgeItem,
                    participants,
                    employeeIds,
                    false,
                    true,
                    isCompanyFeed
            )
        }
    }

}
