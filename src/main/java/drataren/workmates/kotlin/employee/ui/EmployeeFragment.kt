/*
 * Shows a channel's recent hires in a list with a back header and a search box. The arguments give
 * the channel id and whether rows show position and location. obsSource feeds ChannelHelper's
 * recent-hire stream with filterSubject, which starts with an empty EmployeeFilter and gets a new
 * filter each time the search text changes. Each resume starts a sync action for the channel.
 * createAdapter builds an EmployeeAdapter with no index and no headers.
 */
package drataren.workmates.kotlin.employee.ui

import android.view.View

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.workmates.R
import drataren.workmates.home.ui.BackHeaderView
import drataren.workmates.kotlin.channel.action.SyncRecentHireAction
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.employee.model.EmployeeFilter
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.kotlin.setting.store.SettingStore
import drataren.workmates.kotlin.share.fragment.ListFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.model.DataParamType
import drataren.workmates.kotlin.share.model.DataParams

class EmployeeFragment : ListFragment<EmployeeUIModel, PagingViewHolder<EmployeeUIModel>>() {
    /**
     * As a BehaviorSubject it replays the latest filter to each subscriber, so the source starts
     * with the default filter; hide() keeps downstream code from pushing values itself.
     */
    private val filterSubject = BehaviorSubject.createDefault(EmployeeFilter())
    private lateinit var backHeaderView: BackHeaderView
    private var channelId: String? = null
    private var showPositionAndLocation: Boolean = false

    override fun onInitArguments() {
        super.onInitArguments()

        val model: DataParams? = ActivityHelper.getSerializable(arguments)

        channelId = model?.channelId
        // True only for CHANNEL_RECENT_HIRE; missing arguments leave it false.
        showPositionAndLocation = model?.type == DataParamType.CHANNEL_RECENT_HIRE
    }

    override fun obsSource(): Observable<Collection<EmployeeUIModel>>? {
        return ChannelHelper.obsRecentHire(SettingStore.skillEnabled, channelId, filterSubject.hide())
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_list_back
    }

    override fun onAfterInitView(view: View) {
        super.onAfterInitView(view)

        emptyView = view.findViewById(R.id.emptyView)

        backHeaderView = view.findViewById(R.id.backHeaderView)
        backHeaderView.showSearch(true)
        backHeaderView.setTitle(getString(R.string.Recent_Hires))
        backHeaderView.setBackAction { closeAction?.call() }
        backHeaderView.setSearchChangedAction { filterSubject.onNext(EmployeeFilter(it)) }
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        // A null channel id is sent as an empty string.
        SyncRecentHireAction(channelId ?: "", true).start()
    }

    override fun createAdapter(): DetectRecyclerAdapter<EmployeeUIModel, PagingViewHolder<EmployeeUIModel>> {
        // By position these are showIndex and showHeader, so onDataChangedBackground returns early
        // and no headers are built; the flag comes from the arguments as read before this call.
        return EmployeeAdapter(false, false).apply {
            this.setShowPositionAndLocation(showPositionAndLocation)
        }
    }
}
