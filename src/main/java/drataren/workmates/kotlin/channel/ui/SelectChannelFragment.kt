/*
 * Shows a searchable list of the user's channels and acts on the one handed back by the adapter's
 * callback. On resume it starts a channel sync and forwards account restrictions into
 * restrictSubject, while search text goes into filterSubject. obsSource combines my channels, the
 * filter, the restrictions and the ghost writer restriction into a filtered, sorted list.
 * combineLatest emits only after every source has emitted, and restrictSubject has no starting
 * value, so no list shows until a restriction list arrives. The callback routes by mode: the
 * channel file screen, PostingToActivity for the company feed, returning the channel id as a
 * result, or opening CreatePostActivity.
 */
package drataren.workmates.kotlin.channel.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import io.reactivex.Observable
import io.reactivex.functions.Function4
import io.reactivex.subjects.BehaviorSubject
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.LogHelper
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.account.store.AuthenticationStore
import drataren.workmates.group.business.GroupHelper
import drataren.workmates.kotlin.channel.action.SyncMyChannelAction
import drataren.workmates.kotlin.channel.model.ChannelUIModel
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.employee.model.GhostWriterChannel
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.ui.activity.PostingToActivity
import drataren.workmates.kotlin.share.fragment.ListFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.model.DataParamType
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.params.FeedParams
import drataren.workmates.kotlin.share.view.HeaderActionView
import drataren.workmates.kotlin.share.view.SearchBoxView
import drataren.workmates.shared.localize.LocalizeUtil
import drataren.workmates.social.models.RestrictModel
import drataren.workmates.social.socialPost.ui.CreatePostActivity
import rx.Subscription

class SelectChannelFragment: ListFragment<ChannelUIModel, PagingViewHolder<ChannelUIModel>>() {
    /**
     * Opened in onFragmentResume and unsubscribed in onFragmentPause, so restrictions are only
     * listened to while the fragment is resumed.
     */
    private var restrictSubscription: Subscription? = null
    /**
     * Starts as an empty string, so obsSource can emit before anything is typed, and an empty
     * filter keeps every channel.
     */
    private val filterSubject = BehaviorSubject.createDefault("")
    /**
     * Has no initial value, so the combined source stays silent until onFragmentResume pushes a
     * non-null restriction list.
     */
    private val restrictSubject = BehaviorSubject.create<List<RestrictModel>>()

    private var params: FeedParams? = null
    private var paramType: DataParamType? = null
    private var isResult: Boolean = false

    override fun onInitArguments() {
        super.onInitArguments()
        // Falls back to a default DataParams when the argument is absent or of another type, so
        // paramType then takes that default's type.
        paramType = ((arguments?.getSerializable(ActivityHelper.dataParams()) as? DataParams) ?: DataParams()).type
        // When true, a selection is handed back to the calling activity through setResult instead
        // of opening a new post.
        isResult = arguments?.getBoolean(ActivityHelper.isResult()) ?: false
        params = arguments?.getSerializable(ActivityHelper.feedParams()) as? FeedParams
    }

    override fun onFragmentPause() {
        super.onFragmentPause()
        restrictSubscription?.unsubscribe()
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        SyncMyChannelAction(true).start()
        // Null restriction lists are dropped, so restrictSubject keeps its previous value, and
        // stream errors are only logged.
        restrictSubscription = AuthenticationStore.instance.restriction
                .subscribe({ restricts ->
                               restricts?.let { this.restrictSubject.onNext(it) }
                           }, { e ->
                               LogHelper.error(e)
                           })
    }

    override fun getViewResId() = R.layout.fragment_select_channel

    override fun onAfterInitView(view: View) {
        isSynced = true
        searchBoxView = view.findViewById(R.id.searchBoxView)
        emptySearchView = view.findViewById(R.id.emptySearchView)
        headerActionView = view.findViewById(R.id.headerActionView)
        searchBoxView.setHintText(getString(R.string.search_hint))
        // Any non-empty text puts the list into search mode, and null text is sent as an empty
        // filter, which matches all channels.
        searchBoxView.setSearchAction(IAction1 { text ->
            isSearch = !StringHelper.isEmpty(text)
            filterSubject.onNext(text ?: "")
        })

        headerActionView.enableAction(true)
        headerActionView.setTitle(getString(R.string.Posting_to))
        // Result mode shows the cancel and execute actions, no paramType shows a back action, and
        // any other type shows back and replaces the title set just above.
        if (isResult) {
            headerActionView.showAction()
        } else if (paramType == null) {
            headerActionView.showBackAction()
        } else {
            headerActionView.showBack()
            headerActionView.setTitle(getString(R.string.Choose_File_From))
        }
        swipeRefreshLayout?.isEnabled = false

        headerActionView.setActionText(getString(R.string.cancel))
        headerActionView.setCancelAction(IAction0 { closeAction?.call() })
        headerActionView.setExecuteAction(IAction0 {
            activity?.let {
                it.setResult(Activity.RESULT_OK)
                it.finish()
            }
        })

        // Stops here if the fragment has no activity, since the launch below needs one.
        val activity = activity ?: return

        // A null channelId falls back to the company id, so for a restricted company feed in
        // result mode PostingToActivity opens at once, before any choice in the list.
        if (GroupHelper.isCompanyFeed(params?.channelId ?: GroupHelper.getCompanyId()) && params?.hasRestriction == true && isResult) {
            PostingToActivity.startActivityForResult(activity, params, true, true,
                                                     ActivityHelper.requestPosting())
        }
    }

    override fun obsSource(): Observable<Collection<ChannelUIModel>> {
        return Observable.combineLatest(
                ChannelHelper.obsMyChannels(null),
                filterSubject.hide(),
                restrictSubject.hide(),
                EmployeeHelper.obsGWRestriction(params?.authorId),
                Function4 { channels, filter, restricts, gwRestrict ->
                    val result = ArrayList<ChannelUIModel>()
                    val hasGhostWriter = EmployeeHelper.hasGhostWriter(params?.authorId)
                    // Builds a lookup of the ghost writer's channels from the permission groups,
                    // keyed by channel id.
                    val gwChannelMap = EmployeeHelper.getGWChannelMap(gwRestrict.permissions?.groups)

                    for (channel in channels) {
                        // Channels flagged isExtra never appear in this list.
                        if (channel.isExtra) {
                            continue
                        }

                        var localPostRestriction = channel.channel.localPostRestriction
                        val isCompanyFeed = GroupHelper.isCompanyFeed(channel.channel.id)
                        // With a ghost writer, channels missing from the ghost writer map are
                        // dropped, and the map entry's localPostRestriction replaces the channel's
                        // own.
                        if (hasGhostWriter) {
                            // The company feed entry of the ghost writer map has a null key
                            val gwChannel = if (isCompanyFeed)
                                (gwChannelMap as Map<String?, GhostWriterChannel>)[null]
                            else
                                gwChannelMap?.get(channel.channel.id)
                            gwChannel ?: continue
                            localPostRestriction = gwChannel.localPostRestriction
                        }

                        // Checks whether the channel allows this kind of post, using the
                        // announcement flag (false when params is null) and the content type.
                        var isValidRestrict = ChannelHelper.validChannelWithPostType(isCompanyFeed,
                                                                                     localPostRestriction,
                                                                                     params?.isAnnouncement ?: false,
                                                                                     params?.contentType)
                        // An empty restriction list always removes the company feed, whatever the
                        // post-type check returned.
                        if (restricts.isEmpty() && GroupHelper.isCompanyFeed(channel.channel.id)) {
                            isValidRestrict = false
                        }
                        if (!isValidRestrict) {
                            continue
                        }

                        // An empty filter passes every channel; otherwise the name must contain
                        // the search text according to StringHelper.contains.
                        val isValidFilter = (filter.isEmpty() || StringHelper.contains(channel.channel.name, filter))
                        if (!isValidFilter) {
                            continue
                        }

                        result.add(channel)
                    }

                    // File mode sorts by collated name; every other mode sorts newest post first,
                    // skipping the sort when there are fewer than two channels.
                    if (paramType == DataParamType.CHANNEL_FILE) {
                        val collator = LocalizeUtil.getCollator()
                        val compare = ChannelNameCollatorFunction(collator)
                        // The lambda adapts the Function2 comparer to the Comparator that sortWith
                        // expects.
                        result.sortWith { o1, o2 -> compare(o1, o2) }
                    }
                    else if (result.size > 1) {
                        result.sortWith(ChannelLastPostedComparator())
                    }

                    result
                })
    }

    override fun createAdapter(): DetectRecyclerAdapter<ChannelUIModel, PagingViewHolder<ChannelUIModel>> {
        // The adapter receives the preselected channel id and the hasEveryone flag from params,
        // both possibly null.
        val adapter = SelectChannelAdapter(params?.channelId, params?.hasEveryone, IAction1 { channel ->
            activity?.let {
                // This is null when the callback gets no channel, and that null flows into every
                // branch below.
                val channelId = channel?.channel?.id
                if (paramType == DataParamType.CHANNEL_FILE) {
                    val param = DataParams(DataParamType.CHANNEL_FILE)
                    param.channelId = channelId
                    ChannelFileActivity.startActivityForResult(it, param)
                } else if (GroupHelper.isCompanyFeed(channelId)) {
                    // Writes the chosen id into the shared params before passing it on, and the
                    // request code depends on whether a result is expected.
                    params?.channelId = channelId
                    val requestCode = if (isResult) ActivityHelper.requestPosting() else ActivityHelper.requestClose()
                    PostingToActivity.startActivityForResult(it, params, isResult, true, requestCode)
                } else if (isResult) {
                    // Result mode sends only the channel id back to the caller.
                    val data = Intent()
                    data.putExtra(ActivityHelper.channelId(), channelId)
                    it.setResult(Activity.RESULT_OK, data)
                    it.finish()
                } else {
                    // Opens the post editor for the chosen channel with the forwarded feed, share,
                    // badge and employee data, then closes this screen with RESULT_OK.
                    CreatePostActivity.startActivity(it, channelId, params?.feedId, null, params?.shareFeedId,
                                                     params?.badgeItem, params?.posting, params?.employeeIds,
                                                     false, true, false)
                    it.setResult(Activity.RESULT_OK)
                    it.finish()
                }
            }
        })
        // Tells the adapter whether the list is for picking channel files.
        adapter.setSelectFile(paramType == DataParamType.CHANNEL_FILE)
        return adapter
    }

    /**
     * Both views are assigned in onAfterInitView; touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var searchBoxView: SearchBoxView
    private lateinit var headerActionView: HeaderActionView
}
