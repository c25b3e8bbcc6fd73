/*
 * Shows a paged list of timesheet entries for the period and timesheet type passed in the fragment
 * arguments, with the period header above it and a loading footer below it. The rows come from
 * TimeClockHelper.obsTimesheet, which is filtered by the period id and type. Three triggers start
 * a SyncTimesheetHistoryAction, and each passes a different cursor: paging passes the last item's
 * id, swipe refresh passes none, and resume passes the first item's id. The footer holder watches
 * TimeClockStore state to learn whether more entries remain for this period and type.
 */
package drataren.workmates.kotlin.timeClock.ui

import android.view.LayoutInflater
import android.view.View
import io.reactivex.Observable
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.function.IAction0
import drataren.workmates.R
import drataren.workmates.kotlin.share.fragment.PagingListFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.timeClock.action.SyncTimesheetHistoryAction
import drataren.workmates.kotlin.timeClock.model.TimesheetItem
import drataren.workmates.kotlin.timeClock.model.TimesheetParam
import drataren.workmates.kotlin.timeClock.model.TimesheetType
import drataren.workmates.kotlin.timeClock.store.TimeClockHelper
import drataren.workmates.kotlin.timeClock.store.TimeClockStore
import drataren.workmates.shared.utilities.NetworkMessageHelper
import drataren.workmates.shared.utilities.UIHelper

class TimesheetFragment : PagingListFragment<TimesheetItem, PagingViewHolder<TimesheetItem>>() {
    private var param: TimesheetParam? = null
    private lateinit var policyHeaderView: PeriodHeaderView
    private var footerHolder: FooterSheetViewHolder? = null

    override fun onSyncNext() {
        super.onSyncNext()

        // Continues after the last loaded item's id, so a new page follows the rows already shown;
        // if the list is empty the cursor is null.
        val action = SyncTimesheetHistoryAction(param?.period, param?.type, adapter.lastItem?.id, false)
        action.start()
    }

    override fun onSwipeRefresh() {
        super.onSwipeRefresh()

        // No cursor plus true in the refresh slot asks for the history again from the start.
        val action = SyncTimesheetHistoryAction(param?.period, param?.type, null, true)
        action.start()
    }

    override fun onInitArguments() {
        super.onInitArguments()

        isFirst = true
    }

    override fun onFragmentResume() {
        super.onFragmentResume()

        //Check data offline
        NetworkMessageHelper.isShowOffline()

        //Sync data
        val itemId: String? = adapter.firstItem?.id
        // An empty list gives a null id, so the call runs as a refresh with false as the last
        // argument; once rows exist, it syncs from the first row's id with refresh false and the
        // last argument true.
        val isRefresh = itemId == null

        val action = SyncTimesheetHistoryAction(param?.period, param?.type, itemId, isRefresh, !isRefresh)
        action.start()
    }

    /**
     * Override method
     */

    override fun getViewResId(): Int = R.layout.fragment_time_clock_period_detail

    override fun onAfterInitView(view: View) {
        super.onAfterInitView(view)

        emptyView = view.findViewById(R.id.emptyDataView)
        internetView = view.findViewById(R.id.internetView)
        policyHeaderView = view.findViewById(R.id.policyHeaderView)
        loadingHolder = LoadingClockHolder(view.findViewById(R.id.loadingView))
        // param stays null if the argument is missing or is not a TimesheetParam; then every sync
        // and the data source get a null period and type, and the title falls back to
        // Period_Details.
        param = arguments?.getSerializable(ActivityHelper.timesheetParam()) as? TimesheetParam

        headerView?.showBack(true)
        loadingHolder?.toggleLoading(true)
        policyHeaderView.showDetails(false)
        // Each known type maps to its own hours title; a null param or any other type uses the
        // generic period title.
        headerView?.setTitle(when (param?.type) {
            TimesheetType.Total -> getString(R.string.Clocked_Hours)
            TimesheetType.Regular -> getString(R.string.Regular_Hours)
            TimesheetType.Overtime -> getString(R.string.Overtime_Hours)
            TimesheetType.Missing -> getString(R.string.Missing_Hours)
            TimesheetType.Billable -> getString(R.string.Billable_Hours)
            else -> getString(R.string.Period_Details)
        })

        recyclerView.addItemDecoration(UIHelper.createItemDecoration(UIHelper.convertDpToPx(view, 8)))
        param?.period?.let(policyHeaderView::setPeriod)
        // The footer is created only for a TimesheetAdapter, so footerHolder stays null for any
        // other adapter.
        if (adapter is TimesheetAdapter) {
            val v = LayoutInflater.from(recyclerView.context).inflate(R.layout.view_period_loading_item, recyclerView, false)
            // Maps each store state to whether this period's timesheet entry has items left for
            // this type; a missing period or entry gives false, and a missing store makes the
            // observable null.
            val observe = StoreFactory.getStore(TimeClockStore::class.java)?.obsState()?.map {
                return@map it.timesheetMap[param?.period?.id]?.getTimesheetHasLeft(param?.type)
                        ?: false
            }
            footerHolder = FooterSheetViewHolder(v, observe)
            (adapter as TimesheetAdapter).setFooterHolder(footerHolder!!)
        }

        headerView?.setBackClickAction(object : IAction0 {
            override fun call() {
                closeAction?.call()
            }
        })
    }

    override fun addDataInfo(list: ArrayList<DataInfo<*>>) {
        super.addDataInfo(list)
        // Adds the footer's DataInfo only after onAfterInitView has created the footer; before
        // that, only the base entries are added.
        footerHolder?.let { list.add(it.dataInfo) }
    }

    /**
     * Only SyncTimesheetHistoryAction counts as this list's sync, whatever period or type it
     * carries.
     */
    override fun isSyncAction(action: ActionBase<*>): Boolean = action is SyncTimesheetHistoryAction

    override fun obsSource(): Observable<Collection<TimesheetItem>>? = TimeClockHelper.obsTimesheet(param?.period?.id, param?.type)

    override fun createAdapter(): DetectRecyclerAdapter<TimesheetItem, PagingViewHolder<TimesheetItem>> = TimesheetAdapter()
}
