/*
 * Shows the clocked, regular, missing, overtime and billable minutes for one period, and lets the
 * user open a timesheet for one of those categories or pick another period. The selected period id
 * lives in periodSubject. The first data source resolves that id against the stored periods,
 * falling back to the period marked current when the id is empty. It then records the result in
 * currentPeriod and starts a summary sync. The second source follows the id to fill the rows. A
 * period chosen elsewhere comes back through updateActivityResult, which pushes the new id into
 * the subject.
 */
package drataren.workmates.kotlin.timeClock.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import io.reactivex.subjects.BehaviorSubject

import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.function.IAction0
import drataren.workmates.R
import drataren.workmates.home.ui.BackHeaderView
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.timeClock.action.SyncPeriodAction
import drataren.workmates.kotlin.timeClock.action.SyncSummaryPeriodAction
import drataren.workmates.kotlin.timeClock.model.ClockPeriodItem
import drataren.workmates.kotlin.timeClock.model.PeriodSummaryItem
import drataren.workmates.kotlin.timeClock.model.TimesheetParam
import drataren.workmates.kotlin.timeClock.model.TimesheetType
import drataren.workmates.kotlin.timeClock.store.TimeClockHelper
import drataren.workmates.shared.utilities.NetworkMessageHelper
import drataren.android.framework.helper.StringHelper

class TimePeriodFragment : FragmentBase() {
    private lateinit var clockedView : PeriodView
    private lateinit var regularView : PeriodView
    private lateinit var missingView : PeriodView
    private lateinit var overtimeView : PeriodView
    private lateinit var billableView : PeriodView
    private lateinit var policyHeaderView : PeriodHeaderView
    private lateinit var backHeaderView : BackHeaderView
    private lateinit var txtDetail : TextView

    /**
     * Starts as an empty string, which the period source treats as "nothing chosen yet" and
     * resolves to the current period.
     */
    internal val periodSubject = BehaviorSubject.createDefault("")
    /**
     * Stays null until the first period is delivered; until then openPeriodDetail ignores taps.
     */
    private var currentPeriod: ClockPeriodItem? = null

    override fun onFragmentResume() {
        super.onFragmentResume()
        SyncPeriodAction().start()

        NetworkMessageHelper.isShowOffline()
        // On the first resume no period has been resolved yet, so the summary sync is left to the
        // period source's onData.
        currentPeriod?.let {
            SyncSummaryPeriodAction(it).start()
        }

    }
    override fun getViewResId(): Int = R.layout.fragment_time_clock_period

    override fun onInitView(view: View) {
        txtDetail = view.findViewById(R.id.txtDetail)
        clockedView = view.findViewById(R.id.clockedView)
        regularView = view.findViewById(R.id.regularView)
        missingView = view.findViewById(R.id.missingView)
        overtimeView = view.findViewById(R.id.overtimeView)
        billableView = view.findViewById(R.id.billableView)
        backHeaderView = view.findViewById(R.id.backHeaderView)
        policyHeaderView = view.findViewById(R.id.policyHeaderView)
        backHeaderView.showAdd(true)
        backHeaderView.setTitle("Time Clock")
        backHeaderView.setAddIcon(R.drawable.ic_clock)
        // If the fragment is detached and context is null, the lambda returns without opening
        // anything.
        backHeaderView.setAddAction {
            TimeClockActivity.startActivity(context ?: return@setAddAction)
        }
        backHeaderView.setBackAction {
            closeAction?.call()
        }

        txtDetail.setOnClickListener {
            // A null type opens the timesheet with no TimesheetType set, unlike the category rows
            // below.
            openPeriodDetail(it, null)
        }
        clockedView.setOnClickListener {
            openPeriodDetail(it, TimesheetType.Total)
        }
        regularView.setOnClickListener {
            openPeriodDetail(it, TimesheetType.Regular)
        }
        missingView.setOnClickListener {
            openPeriodDetail(it, TimesheetType.Missing)
        }
        overtimeView.setOnClickListener {
            openPeriodDetail(it, TimesheetType.Overtime)
        }
        billableView.setOnClickListener {
            openPeriodDetail(it, TimesheetType.Billable)
        }
        policyHeaderView.setOnClickListener {
            // Opens SelectPeriodActivity with the id currently held; the choice returns under the
            // same ActivityHelper.requestId() checked in updateActivityResult.
            activity?.let { act ->
                periodSubject.value?.let {
                    SelectPeriodActivity.startActivityForResult(act, it, ActivityHelper.requestId())
                }
            }
        }

        // The rows and the header show loading until the data sources deliver.
        showSummaryLoading()
        policyHeaderView.showLoading()
    }

    override fun setupDataInfo(): ArrayList<DataInfo<*>> {
        return arrayListOf(object :
            DataInfo<ClockPeriodItem>() {
            private var currentPeriodId: String? = null
            // Selected period, or the current one when nothing is selected yet
            override fun source() = TimeClockHelper.obsPeriods()?.map { periods ->
                val periodId = periodSubject.value
                // Starts as an empty item, so an unknown id or an empty list still emits something
                // rather than nothing.
                var selectedPeriod = ClockPeriodItem()
                for (t in periods) {
                    // && binds tighter than ||, so a period matches when no id is chosen and it is
                    // current, or when its id equals the chosen id. With periods [A, B(current)],
                    // id "" picks B and id "A" picks A; the first match wins.
                    if (StringHelper.isEmpty(periodId) && t.isCurrent || t.id == periodId) {
                        selectedPeriod = t
                        break
                    }
                }
                selectedPeriod
            }
            override fun onData(data: ClockPeriodItem) {
                // Skips re-emissions of the same period so the header isn't reset and no duplicate
                // summary sync starts whenever the period list updates.
                if (currentPeriodId == data.id)
                    return
                currentPeriod = data
                currentPeriodId = data.id
                policyHeaderView.setPeriod(data)
                // Writing the resolved id back turns the empty initial value into a concrete id
                // for the summary source; a null id is stored as "".
                periodSubject.onNext(data.id ?: "")
                SyncSummaryPeriodAction(data).start()
            }
        }, object :
            DataInfo<PeriodSummaryItem>() {
            // hide() hands TimeClockHelper a read-only view of the selected id, so it can follow
            // changes but cannot push into the subject.
            override fun source() = TimeClockHelper.obsSummaryPeriod(periodSubject.hide())
            override fun onData(data: PeriodSummaryItem) {
                // Unsynced summaries are ignored, so the rows keep their loading state instead of
                // showing incomplete minutes.
                if (!data.isSynced) return

                clockedView.setTime(data.totalMinutes)
                regularView.setTime(data.regularMinutes)
                missingView.setTime(data.missingMinutes)
                overtimeView.setTime(data.overtimeMinutes)
                billableView.setTime(data.billableMinutes)
            }
        })
    }

    private fun showSummaryLoading() {
        clockedView.showLoading()
        regularView.showLoading()
        missingView.showLoading()
        overtimeView.showLoading()
        billableView.showLoading()
    }

    private fun openPeriodDetail(view: View, type: TimesheetType?) {
        val context = this.context ?: return
        // No period resolved yet means there is nothing to open, so the tap is dropped.
        val period = currentPeriod ?: return
        ShareHelper.click(view, IAction0 {
            val param = TimesheetParam()
            param.type = type
            param.period = period
            TimesheetActivity.startActivity(context, param)
        })
    }

    /**
     * Not an override, so it runs only when explicitly called with the result; it still passes the
     * result to the base onActivityResult first.
     */
    fun updateActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == ActivityHelper.requestId()) {
            val selectedPeriodId = data?.getStringExtra(ActivityHelper.id())
            // Only a non-null id different from the current one resets the rows to loading and
            // republishes; reselecting the same period changes nothing.
            if (selectedPeriodId != null && selectedPeriodId != periodSubject.value) {
                showSummaryLoading()
                periodSubject.onNext(selectedPeriodId)
            }
        }
    }
}
