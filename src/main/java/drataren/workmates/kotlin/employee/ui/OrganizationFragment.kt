/*
 * Shows a searchable list of organization entries from the employee store and returns the first
 * picked id to the host as a result intent. onAfterInitView reads the type and param arguments,
 * pre-marks the selected ids on the adapter and wires the search box into filterSubject. obsSource
 * passes that subject to EmployeeHelper.obsEmployeePosition, so each new filter text drives what
 * the list shows. The adapter's select action turns the picked ids into the intent handed to
 * resultAction.
 */
package drataren.workmates.kotlin.employee.ui

import android.content.Intent
import android.view.View

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.OrganizationParam
import drataren.workmates.kotlin.employee.model.OrganizationType
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.org.model.Organization
import drataren.workmates.kotlin.share.fragment.ListFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.view.HeaderActionView
import drataren.workmates.kotlin.share.view.SearchBoxView

class OrganizationFragment : ListFragment<Organization, OrganizationViewHolder>() {
    /**
     * Starts with an empty string so obsSource has a filter before any text is typed, and as a
     * BehaviorSubject it replays the latest filter to each new subscriber.
     */
    private val filterSubject: BehaviorSubject<String> = BehaviorSubject.createDefault("")
    var type: OrganizationType? = null
    var param: OrganizationParam? = null
    private lateinit var searchBoxView: SearchBoxView
    private lateinit var headerActionView: HeaderActionView

    override fun getViewResId(): Int {
        return R.layout.fragment_organization
    }

    override fun onAfterInitView(view: View) {
        type = arguments?.getSerializable(ActivityHelper.organizationType()) as? OrganizationType
        param = arguments?.getSerializable(ActivityHelper.organizationParam()) as? OrganizationParam
        isSynced = true
        // Pull-to-refresh is switched off, so the list changes only through filter emissions.
        swipeRefreshLayout?.isEnabled = false
        searchBoxView = view.findViewById(R.id.searchBoxView)
        emptySearchView = view.findViewById(R.id.emptySearchView)
        headerActionView = view.findViewById(R.id.headerActionView)

        val adapter = this.adapter as? OrganizationAdapter
        // The adapter is reached by a safe cast, so with any adapter other than
        // OrganizationAdapter the preselection is skipped without error.
        adapter?.setSelectedIds(param?.selectedIds)
        headerActionView.showBack()
        headerActionView.setTitle(getString(R.string.Select_Position))
        headerActionView.setCancelAction {
            closeAction?.call()
        }
        searchBoxView.setSearchAction { text ->
            filterSubject.onNext(text ?: "")
            isSearch = !StringHelper.isEmpty(text)
        }
    }

    override fun obsSource(): Observable<Collection<Organization>>? {
        return EmployeeHelper.obsEmployeePosition(filterSubject.hide())
    }

    override fun createAdapter(): DetectRecyclerAdapter<Organization, OrganizationViewHolder> {
        val adapter = OrganizationAdapter()
        adapter.setSelectAction { data ->
            val ids: ArrayList<String>? = data
            val activity = this.activity
            // Nothing is returned when the id list is null or empty or the fragment has no
            // activity; otherwise only ids[0] is sent, so picks ["a","b"] return "a" under the
            // positionId key.
            if (ids == null || activity == null || ids.isEmpty()) return@setSelectAction
            val intent = Intent()
            intent.putExtra(ActivityHelper.positionId(), ids[0])
            resultAction?.call(intent)
        }
        return adapter
    }
}
