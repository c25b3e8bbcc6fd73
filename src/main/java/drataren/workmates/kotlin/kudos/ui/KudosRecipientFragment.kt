/*
 * Lets the user pick kudos recipients from a searchable employee list and shows the picked
 * employees again in a bottom list. Arguments fill employeeFilter and the id lookup maps; every
 * selection change is pushed into selectSubject, which the bottom list combines with the employee
 * store state to turn ids into models. The header action either returns the selected ids as a
 * result or opens the badge step, depending on the isSelected argument. The main list comes from
 * the channel's employees when a channel id is given, otherwise from the kudos employee query
 * filtered by the maps.
 */
package drataren.workmates.kotlin.kudos.ui

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.fragment.ListDataInfo
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.CollectionHelper
import drataren.workmates.R
import drataren.workmates.kotlin.auth.store.AuthStore
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.employee.ui.EmployeeAdapter
import drataren.workmates.kotlin.employee.ui.SelectEmployeeFragment
import drataren.workmates.kotlin.kudos.ui.list.KudosEmployeeAdapter
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.ShareHelper

class KudosRecipientFragment : SelectEmployeeFragment() {
    /**
     * Assigned only in onAfterInitView; addDataInfo adds it to the list, so the view must be set
     * up before that call or the lateinit read throws.
     */
    private lateinit var kudosEmployeeInfo: ListDataInfo<EmployeeUIModel>

    private var employeeIds: ArrayList<String>? = null
    private var authorId: String? = null
    private var isSelected = false
    /**
     * Built from the argument id lists and used as lookups by EmployeeHelper, both for the main
     * list query and for marking bottom list items.
     */
    var invalidIdMap: HashMap<String, Any?>? = null
    var locationIdMap: HashMap<String, Any?>? = null
    var divisionIdMap: HashMap<String, Any?>? = null
    var departmentIdMap: HashMap<String, Any?>? = null
    private lateinit var recyclerBottomView: RecyclerView
    override fun onInitArguments() {
        super.onInitArguments()
        channelId = arguments?.getString(ActivityHelper.channelId())
        authorId = arguments?.getString(ActivityHelper.employeeId())
        // A missing bundle or key gives false, so the screen then starts in the Next flow rather
        // than the update flow.
        isSelected = arguments?.getBoolean(ActivityHelper.isSelected()) == true
        employeeIds = arguments?.getStringArrayList(ActivityHelper.employeeIds())

        val invalidIds = arguments?.getStringArrayList(ActivityHelper.invalidIds())
        val locationIds = arguments?.getStringArrayList(ActivityHelper.locationIds())
        val divisionIds = arguments?.getStringArrayList(ActivityHelper.divisionIds())
        val departmentIds = arguments?.getStringArrayList(ActivityHelper.departmentIds())
        // The raw lists go to the filter, while the maps built below serve the EmployeeHelper
        // calls.
        employeeFilter.locations = locationIds
        employeeFilter.divisions = divisionIds
        employeeFilter.departments = departmentIds

        invalidIdMap = CollectionHelper.toMap(invalidIds)
        locationIdMap = CollectionHelper.toMap(locationIds)
        divisionIdMap = CollectionHelper.toMap(divisionIds)
        departmentIdMap = CollectionHelper.toMap(departmentIds)
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_kudos_recipient
    }

    override fun onAfterInitView(view: View) {
        super.onAfterInitView(view)
        // Pushes the preselected ids, or an empty list when none were passed, into selectSubject
        // before the bottom list is set up.
        selectSubject.onNext(employeeIds ?: arrayListOf())
        recyclerBottomView = view.findViewById(R.id.recyclerBottomView)
        // Removing an item from the bottom list deselects it in the main adapter, republishes the
        // remaining ids and disables the header action once none are left; the qualified adapter
        // reference is needed because the local val shadows it.
        val adapter = KudosEmployeeAdapter(IAction1<EmployeeUIModel?> {
            (this@KudosRecipientFragment.adapter as? EmployeeAdapter)?.apply {
                removeSelectedId(it?.employee?.id)
                selectSubject.onNext(selectedIds)
                headerActionView.enableAction(selectedIds.isNotEmpty())
            }
        })
        kudosEmployeeInfo = object :
            ListDataInfo<EmployeeUIModel>(recyclerBottomView, adapter, 0) {
            override fun source(): Observable<Collection<EmployeeUIModel>>? {
                val store = StoreFactory.getStore(EmployeeStore::class.java) ?: return null
                // Selected ids are resolved against the employee state to build the bottom list
                return Observable.combineLatest(store.obsState(),
                    selectSubject.hide(),
                    BiFunction<EmployeeState, ArrayList<String>, Collection<EmployeeUIModel>> { state, selectIds ->
                        val result = arrayListOf<EmployeeUIModel>()
                        // Ids with no entry in employeeMap are skipped, so for selected ids a, b,
                        // c with b missing, the list holds a then c, in selection order.
                        selectIds.forEach {
                            state.employeeMap[it]?.apply {
                                val uiModel = EmployeeUIModel(this)
                                result.add(uiModel)
                                // isBelong is set on the same object already added to result, so
                                // the list item carries the flag.
                                uiModel.isBelong = EmployeeHelper.isEmployeeBelongTo(uiModel.employee,
                                    invalidIdMap,
                                    locationIdMap,
                                    divisionIdMap,
                                    departmentIdMap)
                            }
                        }
                        return@BiFunction result
                    })
            }

            override fun onDataChanged(data: Collection<EmployeeUIModel>) {
                // Hides the bottom list whenever no selected id resolves to an employee.
                ShareHelper.visibleView(recyclerBottomView, (data?.size ?: 0) > 0)
            }
        }
        // In the Next flow the action stays disabled until the bottom list's remove callback
        // enables it.
        headerActionView.enableAction(isSelected)
        searchBoxView.setHintText(getString(R.string.Who_is_getting_the_Kudos))
        headerActionView.setActionText(getString(if (isSelected) R.string.save else R.string.Next))
        headerActionView.setTitle(getString(if (isSelected) R.string.Update_Recipients else R.string.Kudos_Recipients))
        headerActionView.setExecuteAction(IAction0 {
            // Falls back to an empty list when the adapter is not an EmployeeAdapter.
            val selectedIds = (this@KudosRecipientFragment.adapter as? EmployeeAdapter)?.selectedIds ?: arrayListOf()
            val context = activity ?: return@IAction0
            // In update mode the ids go back through resultAction as an Intent extra; otherwise
            // the badge screen opens with the selection.
            if (isSelected) {
                val data = Intent()
                data.putExtra(ActivityHelper.employeeIds(), selectedIds)
                resultAction?.call(data)
            } else {
                KudosBadgeActivity.startActivityForResult(context,
                    channelId,
                    authorId,
                    selectedIds,
                    ActivityHelper.requestClose())
            }
        })
    }

    override fun addDataInfo(list: ArrayList<DataInfo<*>>) {
        super.addDataInfo(list)
        list.add(kudosEmployeeInfo)
    }

    /**
     * Selection changes from the main list feed the same subject as bottom list removals.
     */
    override fun onSelectEmployeeIds(employeeIds: ArrayList<String>) {
        selectSubject.onNext(employeeIds)
    }

    override fun obsSource(): Observable<Collection<EmployeeUIModel>>? {
        // The current employee and the author are excluded from the recipients
        val exceptIds = arrayListOf(AuthStore.instance.employeeId ?: "", authorId ?: "")
        channelId?.let {
            return EmployeeHelper.obsChannelEmployees(it,
                filterSubject.hide(),
                exceptIds)
                ?.map { employees -> employees.second }
        }
        return EmployeeHelper.obsKudosEmployees(exceptIds,
            locationIdMap,
            divisionIdMap,
            departmentIdMap,
            filterSubject.hide())
    }
}
