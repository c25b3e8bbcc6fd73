/*
 * Shows a paged kudos leaderboard, either for the whole organization or for one channel, with
 * monthly or all-time totals. The arguments set isMonth and channelId once. A null channelId
 * selects the home helper, store and sync action, and any other value selects the channel ones, in
 * the same way in obsSource, in the footer's items-left stream and in sync. Swipe refresh, paging
 * and resume each start a sync with a different SyncType, while the rows themselves come from the
 * observable returned by obsSource.
 */
package drataren.workmates.kotlin.kudos.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.SimpleItemAnimator

import io.reactivex.Observable

import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.fragment.DataInfo
import drataren.workmates.R
import drataren.workmates.kotlin.channel.action.SyncKudosBoardChannelAction
import drataren.workmates.kotlin.channel.model.ChannelWidgetInfo
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.channel.store.ChannelStore
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.kotlin.employee.ui.EmployeeAdapter
import drataren.workmates.kotlin.home.action.SyncKudosLeaderAction
import drataren.workmates.kotlin.home.store.HomeHelper
import drataren.workmates.kotlin.home.store.HomeStore
import drataren.workmates.kotlin.kudos.action.SyncKudosBoardAction
import drataren.workmates.kotlin.share.fragment.PagingListFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.holder.FooterViewHolder
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.model.SyncType
import drataren.workmates.kotlin.wallet.ui.LoadingWalletTransHolder
import drataren.workmates.shared.utilities.UIHelper

class KudosLeaderFragment : PagingListFragment<EmployeeUIModel, PagingViewHolder<EmployeeUIModel>>() {
    /**
     * Picks monthly totals when true and all-time totals otherwise; it stays false when the
     * argument is missing.
     */
    private var isMonth = false
    /**
     * A null value sends every lookup and sync to the organization-wide home path instead of a
     * channel.
     */
    private var channelId: String? = null
    private var footerHolder: FooterViewHolder<EmployeeUIModel>? = null

    override fun onInitArguments() {
        super.onInitArguments()
        val dataParams = ActivityHelper.getSerializable<DataParams>(arguments)
        // Missing arguments, or a missing "#isMonth" key, leave the leaderboard on all-time
        // totals.
        isMonth = arguments?.getBoolean("#isMonth") ?: false
        channelId = dataParams?.channelId
    }

    override fun onSwipeRefresh() {
        super.onSwipeRefresh()
        sync(SyncType.LATEST)
    }

    override fun onSyncNext() {
        super.onSyncNext()
        sync(SyncType.MORE)
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        sync(SyncType.CHANGED)
    }

    /**
     * Only a SyncKudosBoardAction whose period matches this fragment's isMonth is treated as this
     * list's sync, so a board of the other period does not react to it.
     */
    override fun isSyncAction(action: ActionBase<*>): Boolean {
        return action is SyncKudosBoardAction
                && action.isMonth == isMonth
    }

    override fun obsSource(): Observable<Collection<EmployeeUIModel>>? {
        // The same null check as in sync keeps the displayed data and the fetched data on the same
        // path.
        return when (channelId) {
            null -> HomeHelper.obsKudosLeaderByType(isMonth)
            else -> ChannelHelper.obsKudosLeader(channelId!!, isMonth)
        }
    }

    override fun onAfterInitView(view: View) {
        super.onAfterInitView(view)

        //emptyView
        emptyView = view.findViewById(R.id.emptyView)
        internetView = view.findViewById(R.id.noInternetView)
        loadingHolder = LoadingWalletTransHolder(view.findViewById(R.id.loadingView))
        //init view
        val imgEmpty = emptyView?.findViewById<ImageView>(R.id.imgEmpty)
        val txtEmptyText = emptyView?.findViewById<TextView>(R.id.txtEmptyText)
        val txtEmptyTitle = emptyView?.findViewById<TextView>(R.id.txtEmptyTitle)
        (txtEmptyText?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = UIHelper.convertDpToPx(resources, 8)
        txtEmptyTitle?.visibility = View.VISIBLE
        imgEmpty?.setImageResource(R.drawable.img_kudos_leader)
        txtEmptyTitle?.text = getString(R.string.No_Kudos_Given_yet)
        txtEmptyText?.text = getString(R.string.there_are_no_kudos_given_in_your_organization)

        //config footer
        if (adapter is EmployeeAdapter) {
            // The view is inflated against recyclerView so its layout params resolve, but it is
            // not attached, because the adapter places it as a footer.
            val footerView: View = LayoutInflater.from(recyclerView.context).inflate(R.layout.view_employee_loading_item, recyclerView, false)
            when (channelId) {
                null -> {
                    // Each home store state is mapped to the items-left count of the selected
                    // period; the stream is null if the store is not registered.
                    val itemLeftObs = StoreFactory.getStore(HomeStore::class.java)
                            ?.obsState()
                            ?.map {
                                if (isMonth) it.month.itemsLeft
                                else it.allTime.itemsLeft
                            }
                    footerHolder = FooterViewHolder(footerView, itemLeftObs)
                }
                else -> {
                    val itemLeftObs = StoreFactory.getStore(ChannelStore::class.java)
                            ?.obsState()
                            ?.map {
                                // A channel with no entry yet falls back to a default
                                // ChannelWidgetInfo, so the footer still gets a count.
                                val widgetInfo = it.widgetInfoMap[channelId]
                                        ?: ChannelWidgetInfo()
                                if (isMonth) widgetInfo.kudosMonths.itemsLeft
                                else widgetInfo.kudosAllTime.itemsLeft
                            }
                    footerHolder = FooterViewHolder(footerView, itemLeftObs)
                }
            }
            (adapter as EmployeeAdapter).setFooterHolder(footerHolder!!)
        }

        //disable change animation
        recyclerView.itemAnimator.apply {
            // With change animations off, rows updated in place are redrawn directly instead of
            // cross-fading.
            if (this is SimpleItemAnimator) {
                supportsChangeAnimations = false
            }
        }

        // The loading indicator is shown from the moment the view is set up.
        loadingHolder?.toggleLoading(true)
    }

    override fun getViewResId(): Int {
        return R.layout.view_list_fragment
    }

    override fun createAdapter(): DetectRecyclerAdapter<EmployeeUIModel, PagingViewHolder<EmployeeUIModel>> {
        return EmployeeAdapter(false, false).apply {
            // Kudos are shown on each employee row of the leaderboard.
            setShowKudos(true)
        }
    }

    override fun addDataInfo(list: ArrayList<DataInfo<*>>) {
        super.addDataInfo(list)
        // The footer's data info is added only when a footer holder was created, which happens
        // only for an EmployeeAdapter.
        footerHolder?.let {
            list.add(it.dataInfo)
        }
    }

    private fun sync(type: SyncType) {
        when (channelId) {
            // Each sync carries the period and the SyncType, for example LATEST on swipe refresh
            // or MORE when the next page is needed.
            null -> SyncKudosLeaderAction(isMonth, type).start()
            else -> SyncKudosBoardChannelAction(channelId!!, isMonth, type).start()
        }
    }
}
