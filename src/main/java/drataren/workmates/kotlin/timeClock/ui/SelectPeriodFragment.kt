/*
 * Lists clock periods, filters them by search text and returns the one the user taps. Text from
 * the search box is pushed into filterSubject. obsSource hands TimeClockHelper a read-only view of
 * that subject, so each new query re-filters the list. The id from the arguments marks the current
 * row, and a single selection is sent back through resultAction inside an Intent.
 */
package drataren.workmates.kotlin.timeClock.ui

import android.content.Intent
import android.view.View

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.workmates.R
import drataren.workmates.kotlin.share.fragment.ListFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.view.HeaderActionView
import drataren.workmates.kotlin.share.view.SearchBoxView
import drataren.workmates.kotlin.timeClock.model.ClockPeriodUIModel
import drataren.workmates.kotlin.timeClock.store.TimeClockHelper
import drataren.workmates.shared.utilities.StringHelper

class SelectPeriodFragment : ListFragment<ClockPeriodUIModel, PeriodViewHolder>() {
    private lateinit var searchBoxView: SearchBoxView
    private lateinit var headerActionView: HeaderActionView
    /**
     * Starting with "" gives the period source an empty filter before anything is typed, and a
     * BehaviorSubject replays the latest query to any later subscriber.
     */
    private val filterSubject = BehaviorSubject.createDefault<String>("")
    private var periodId: String? = null

    override fun onInitArguments() {
        periodId = arguments?.getString(ActivityHelper.id())
    }

    override fun getViewResId(): Int = R.layout.fragment_select_employee

    override fun onAfterInitView(view: View) {
        super.onAfterInitView(view)
        isSynced = true
        emptyView = view.findViewById(R.id.emptyDataView)
        emptySearchView = view.findViewById(R.id.emptyView)
        searchBoxView = view.findViewById(R.id.searchBoxView)
        headerActionView = view.findViewById(R.id.headerActionView)
        headerActionView.showCancel()
        headerActionView.setTitle(getString(R.string.Select_Period))
        searchBoxView.setSearchAction {
            // isSearch is true only for non-empty text; null text is sent on as "", so the filter
            // stream never carries null.
            isSearch = !StringHelper.isEmpty(it)
            filterSubject.onNext(it ?: "")
        }

        headerActionView.setCancelAction { closeAction?.call() }
    }

    override fun obsSource(): Observable<Collection<ClockPeriodUIModel>>? {
        // hide() exposes the subject only as an Observable, so TimeClockHelper can read queries
        // but cannot push its own.
        return TimeClockHelper.obsPeriods(filterSubject.hide())
    }

    override fun createAdapter(): DetectRecyclerAdapter<ClockPeriodUIModel, PeriodViewHolder> {
        val result = PeriodAdapter()
        result.setSingleSelectAction {
            // A null selection is ignored and no result is sent.
            it?.let {
                val intent = Intent()
                intent.putExtra(ActivityHelper.id(), it)
                resultAction?.call(intent)
            }
        }
        // With no periodId this passes a one-item list holding "" rather than an empty list.
        result.setSelectedIds(arrayListOf(periodId ?: ""))
        return result
    }
}
