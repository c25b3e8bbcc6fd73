/*
 * Lets the user pick employees from a searchable list, either one at a time (returned as an Intent
 * through resultAction) or many at once (published on selectSubject). Every search or channel
 * change goes through updateFilter, which pushes a cloned EmployeeFilter into filterSubject and
 * starts SearchEmployeeAction. obsSource turns that filter stream into the main list. In the inbox
 * segment, a second bottom list joins the employee store with selectSubject to show the current
 * picks, and the Next action starts a chat with them. Searches are tagged with searchCode, and
 * DeleteSearchAction is sent with that code when the fragment is destroyed.
 */
package drataren.workmates.kotlin.employee.ui

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject

import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.fragment.ListDataInfo
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.inbox.business.InboxHelper
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.employee.action.DeleteSearchAction
import drataren.workmates.kotlin.employee.action.SearchEmployeeAction
import drataren.workmates.kotlin.employee.model.EmployeeFilter
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.kotlin.employee.model.SearchEmployeeParam
import drataren.workmates.kotlin.employee.model.SearchEmployeeParams
import drataren.workmates.kotlin.employee.model.SegmentationType
import drataren.workmates.kotlin.employee.model.SelectExtraModel
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.feed.model.EmployeeRestriction
import drataren.workmates.kotlin.kudos.ui.list.KudosEmployeeAdapter
import drataren.workmates.kotlin.share.fragment.PagingListFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.SyncType
import drataren.workmates.kotlin.share.view.HeaderActionView
import drataren.workmates.kotlin.share.view.SearchBoxView
import drataren.workmates.shared.utilities.NetworkMessageHelper

open class SelectEmployeeFragment : PagingListFragment<EmployeeUIModel, PagingViewHolder<EmployeeUIModel>>() {

    /**
     * Holds the latest selected IDs. It starts with an empty list, so the inbox bottom list's
     * combineLatest can emit as soon as the store does. The Next action reads its current value.
     */
    var selectSubject: BehaviorSubject<ArrayList<String>> = BehaviorSubject.createDefault<ArrayList<String>>(arrayListOf())
        protected set
    /**
     * Has no initial value, so the list built in obsSource stays empty until onAfterInitView or
     * updateFilter pushes a filter.
     */
    protected val filterSubject: BehaviorSubject<EmployeeFilter> = BehaviorSubject.create<EmployeeFilter>()
    protected var employeeFilter = EmployeeFilter()
    /**
     * Creation time in milliseconds, used as the code for this fragment's searches. It is copied
     * into the filter and the request params, and it is also passed to DeleteSearchAction on
     * destroy.
     */
    private val searchCode = System.currentTimeMillis()
    /**
     * Kept from the last updateFilter call so that onSyncNext asks for the next page with the same
     * criteria.
     */
    private var searchParams = SearchEmployeeParams()

    protected var channelId: String? = null
    private var extra : SelectExtraModel? = null
    protected lateinit var contentView: ViewGroup
    private var txtMainSearch : TextView?= null
    private var imgInternet : View?= null
    private var txtEmptySearch : TextView?= null
    protected lateinit var searchBoxView: SearchBoxView
    protected lateinit var headerActionView: HeaderActionView
    private var isSingleSelect: Boolean = false
    /**
     * Preselected IDs taken from the arguments; may be null.
     */
    private var selectedIds: ArrayList<String>? = null
    private var employeeInfo : ListDataInfo<EmployeeUIModel>? = null

    /**
     * isSingleSelect must already be set by onInitArguments, because it decides which of the two
     * callbacks is wired. The adapter starts out showing EmployeeHelper's loading placeholders.
     */
    protected final override fun createAdapter(): DetectRecyclerAdapter<EmployeeUIModel, PagingViewHolder<EmployeeUIModel>> {
        val loadingEmployees = EmployeeHelper.getLoadingEmployees()
        val employeeAdapter = EmployeeAdapter(false, false, true)
        employeeAdapter.setRecyclerView(recyclerView)
        if (isSingleSelect) {
            employeeAdapter.setSingleSelectAction(object : IAction1<String?> {
                override fun call(t: String?) {
                    onSelectEmployeeId(t)
                }
            })
        } else {
            employeeAdapter.setSelectAction(object : IAction1<ArrayList<String>?> {
                override fun call(t: ArrayList<String>?) {
                    // A null list becomes empty, which disables the header action and still
                    // publishes a value.
                    var ids = t ?: arrayListOf()
                    headerActionView.enableAction(ids.isNotEmpty())
                    onSelectEmployeeIds(ids)
                }
            })
        }
        employeeAdapter.setSelectedIds(selectedIds)
        employeeAdapter.setDataSource(loadingEmployees)
        return employeeAdapter
    }

    /**
     * Passes the chosen employee ID to the result action when in single-select mode.
     *
     * @param employeeId is the chosen employee ID.
     */
    protected open fun onSelectEmployeeId(employeeId: String?) {
        // A null ID is ignored. An Intent is only sent in single-select mode, even if a subclass
        // calls this in another mode.
        employeeId?.let {
            if (isSingleSelect) {
                val intent = Intent().apply {
                    putExtra(ActivityHelper.employeeId(), it)
                }
                resultAction?.call(intent)
            }
        }
    }

    /**
     * Publishes the chosen employee IDs.
     *
     * @param employeeIds is the chosen employee IDs.
     */
    protected open fun onSelectEmployeeIds(employeeIds: ArrayList<String>) {
        selectSubject.onNext(employeeIds)
    }

    /**
     * The empty-search view depends on connectivity. Online, it shows the no-result text and the
     * question text. Offline, it shows the offline message and the internet image.
     */
    override fun updateUI() {
        var string = ShareHelper.getString(contentView, if (isOnline) R.string.group_empty_search_result else R.string.Oops_It_seems_you_are_currently_offline)
        txtMainSearch?.text = string

        ShareHelper.visibleView(txtEmptySearch, isOnline)
        ShareHelper.visibleView(imgInternet, !isOnline)
        super.updateUI()
    }

    /**
     * Loads the next page with SyncType.MORE, reusing searchParams. The search flag comes from the
     * current filter.
     */
    override fun onSyncNext() {
        val search = employeeFilter.hasFilter()
        SearchEmployeeAction(search, searchParams, SyncType.MORE).start()
    }

    override fun onInitArguments() {
        super.onInitArguments()
        extra = ActivityHelper.getSerializable(arguments, ActivityHelper.extra(), SelectExtraModel::class.java)
        // Missing arguments mean multi-select mode.
        isSingleSelect = arguments?.getBoolean(ActivityHelper.isSelect(), false) ?: false
        selectedIds = arguments?.getStringArrayList(ActivityHelper.employeeIds())
    }

    override fun getViewResId() = R.layout.fragment_select_employee

    override fun onFragmentDestroy() {
        // The stored search for this fragment's code is dropped before the base class tears down.
        DeleteSearchAction(searchCode).start()
        super.onFragmentDestroy()
    }

    override fun onAfterInitView(view: View) {
        hasData = true
        isSynced = true
        // The code is set here so every clone made in updateFilter carries it.
        employeeFilter.code = searchCode
        // Pull-to-refresh is turned off; the list only changes through filter updates and paging.
        swipeRefreshLayout?.isEnabled = false
        contentView = view.findViewById(R.id.contentView)
        emptyView = view.findViewById(R.id.emptyDataView)
        emptySearchView = view.findViewById(R.id.emptyView)
        searchBoxView = view.findViewById(R.id.searchBoxView)
        headerActionView = view.findViewById(R.id.headerActionView)

        imgInternet = emptySearchView?.findViewById(R.id.imgInternet)
        txtMainSearch = emptySearchView?.findViewById(R.id.txtMainSearch)
        txtEmptySearch = emptySearchView?.findViewById(R.id.taskNoResultQuestionText)

        if (isSingleSelect) {
            headerActionView.showBack()
        }

        // A channel, or an existing filter, triggers an initial search with empty text. Otherwise
        // the filter is only pushed, so obsSource gets its first value without a
        // SearchEmployeeAction.
        if (channelId != null) {
            channelId?.let { updateFilter("") }
        } else if (employeeFilter.hasFilter()) {
            updateFilter("")
        } else {
            filterSubject.onNext(employeeFilter)
        }

        searchBoxView.setSearchAction(object : IAction1<String?> {
            override fun call(t: String?) {
                val search: String = employeeFilter.search ?: ""
                // Searches only when hasSearchChanged reports a difference; a null text is treated
                // as an empty string.
                if (EmployeeHelper.hasSearchChanged(search, t ?: "")) {
                    updateFilter(t)
                }
            }
        })

        headerActionView.setCancelAction(object : IAction0 {
            override fun call() {
                closeAction?.call()
            }
        })

        // Inbox mode adds a bottom strip of chosen employees and a Next action that opens a chat.
        if (extra?.segmentType == SegmentationType.INBOX) {
            val recyclerBottomView = view.findViewById<RecyclerView>(R.id.recyclerBottomView)
            val employeeAdapter = KudosEmployeeAdapter(object : IAction1<EmployeeUIModel?> {
                override fun call(t: EmployeeUIModel?) {
                    // Removes the tapped employee from the main adapter's selection and
                    // republishes it, which refreshes both the bottom strip and the enabled state
                    // of Next.
                    val adapter = adapter
                    if (adapter is EmployeeAdapter && adapter != null) {
                        adapter.removeSelectedId(t?.employee?.id)
                        selectSubject.onNext(adapter.selectedIds)
                        headerActionView.enableAction(adapter.selectedIds.isNotEmpty())
                    }
                }
            })

            /* * Restore the last selected status * */
            selectedIds?.let {
                // Pushes the preselected IDs so the bottom strip and Next reflect them before any
                // tap.
                selectSubject.onNext(it)
                headerActionView.enableAction(it.isNotEmpty())
            }

            // Only set in inbox mode. addDataInfo registers it with the base fragment.
            employeeInfo = object : ListDataInfo<EmployeeUIModel>(recyclerBottomView, employeeAdapter, 0) {
                override fun source(): Observable<Collection<EmployeeUIModel>>? {
                    // With no EmployeeStore there is no source for the bottom strip.
                    val employeeStore = StoreFactory.getStore(EmployeeStore::class.java) ?: return null
                    return Observable.combineLatest(
                            employeeStore.obsState(),
                            selectSubject.hide(),
                            BiFunction<EmployeeState, ArrayList<String>, Collection<EmployeeUIModel>> { state, ids ->

                                val array = arrayListOf<EmployeeUIModel>()

                                // Keeps the order of the selected IDs. IDs not present in
                                // employeeMap are skipped, so the strip can be shorter than the
                                // selection.
                                ids.forEach {
                                    state.employeeMap[it]?.let { newEmployee ->
                                        EmployeeUIModel(newEmployee).apply {
                                            array.add(this)
                                            isBelong = true
                                        }
                                    }
                                }
                                array
                            }
                    )
                }

                // Scrolls to the end so the newest pick is visible, and hides the strip when
                // nothing is selected.
                override fun onDataChanged(data: Collection<EmployeeUIModel>) {
                    if (canScroll()) {
                        scrollToLast()
                    }
                    ShareHelper.visibleView(recyclerBottomView, (data?.size ?: 0) > 0)
                }
            }

            headerActionView.setExecuteAction(object : IAction0 {
                override fun call() {
                    // Opens a chat with the current selection, or an empty list if selectSubject
                    // holds no value.
                    activity?.let { InboxHelper.startChat(it, selectSubject.value ?: arrayListOf(), true) }
                }
            })

            val string = getString(R.string.Next)
            headerActionView.setActionText(string)
            headerActionView.setTitle(ShareHelper.getString(view, R.string.New_Message))
        } else {

            headerActionView.setTitle(EmployeeHelper.selectEmployeeText(view.context))
        }
    }

    override fun addDataInfo(list: ArrayList<DataInfo<*>>) {
        super.addDataInfo(list)
        // employeeInfo is null outside inbox mode, so only the base data infos are registered
        // then.
        employeeInfo?.let {
            list.add(it)
        }
    }


    /**
     * This method creates an Observable for employee data, it will return selected employees.
     *
     */
    override fun obsSource(): Observable<Collection<EmployeeUIModel>>? {
        // The filter stream is observed on a new thread. With a segment type, the list comes from
        // obsSelectEmployees, optionally excluding extra.employeeId. Without one,
        // obsSelectedEmployees is used.
        val restriction = EmployeeRestriction()
        val filter = ShareHelper.observeOnNewThread(filterSubject)

        return extra?.segmentType?.let {
            if (extra?.employeeId != null) {
                // Exclude current employee from the employee list.
                restriction.excludeIdMap = hashMapOf()
                // The excluded employee is recorded as a map key with a null value.
                restriction.excludeIdMap?.set(extra?.employeeId ?: "", null)
            }
            return EmployeeHelper.obsSelectEmployees(restriction, extra?.segmentType, filter)
        } ?: run {
            return EmployeeHelper.obsSelectedEmployees(filter)
        }
    }


    /**
     * Works on a clone, so employeeFilter only changes at the end. A company channel is sent as a
     * null channelId. For example, a search of "  ann " becomes "ann" in both the filter and the
     * params.
     */
    private fun updateFilter(search : String?) {
        val filter = employeeFilter.cloneFilter()
        var id =  if (ChannelHelper.isCompanyChannel(channelId)) null else channelId
        filter.search = search?.trim()?.toString() ?: ""
        filter.channelId = id

        val hasFilter = filter.hasFilter()

        // When offline with an active filter, the offline message is shown and the keyboard
        // hidden; the search still goes ahead.
        if (hasFilter && NetworkMessageHelper.isShowOffline()) {
            updateUI()
            headerView?.hideKeyBoard()
        }

        // Rebuilt on every call and kept in the field for paging in onSyncNext.
        searchParams = SearchEmployeeParams().apply {
            val param = SearchEmployeeParam()
            extra?.segmentType?.let {
                // The segmentation string is only set when extra has a segment type.
                segmentationType = EmployeeHelper.getSegmentationString(it)
            }
            param.locationIds = filter.locations
            param.divisionIds = filter.divisions
            param.departmentIds = filter.departments
            // Must be set before code is read for the request code below.
            filter.code = searchCode
            param.groupId = filter.channelId

            this.search = search?.trim()?.toString() ?: ""
            includeCriteria = param
            code = filter.code
        }

        // The list is switched to search mode only when the new filter has criteria. The filter is
        // published before it replaces employeeFilter, and the request is started last.
        isSearch = hasFilter
        filterSubject.onNext(filter)
        employeeFilter = filter
        SearchEmployeeAction(isSearch, searchParams).start()
    }

}
