/*
 * Shows a pageable, searchable list of employees in one of five modes chosen from the fragment
 * arguments: the full directory, favorites, a selection picker, a fixed set of ids, or the members
 * of a channel. Every search or filter change goes through newFilter, which copies the current
 * EmployeeFilter, builds SearchEmployeeParams, starts a SearchEmployeeAction and returns the copy.
 * Callers then assign that copy to filter and push it into filterSubject, which feeds the employee
 * stream picked in obsSource. The companion object holds selected, included and excluded ids
 * shared between instances, so one fragment can hand ids to another one that it launches.
 * searchCode tags every filter and search of one instance and is handed to DeleteSearchAction on
 * destroy outside directory mode.
 */
package drataren.workmates.kotlin.employee.ui

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.SimpleItemAnimator

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import java.io.Serializable

import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.CollectionHelper
import drataren.android.framework.helper.JsonHelper
import drataren.android.framework.helper.StringHelper
import drataren.android.framework.network.receiver.HttpResult
import drataren.workmates.R
import drataren.workmates.group.business.GroupHelper
import drataren.workmates.group.model.UpdateGroupModel
import drataren.workmates.group.model.constants.MemberType
import drataren.workmates.kotlin.channel.action.SyncChannelDetailAction
import drataren.workmates.kotlin.employee.action.DeleteSearchAction
import drataren.workmates.kotlin.employee.action.LoadEmployeesAction
import drataren.workmates.kotlin.employee.action.SearchEmployeeAction
import drataren.workmates.kotlin.employee.action.SyncEmployeeSegmentation
import drataren.workmates.kotlin.employee.action.SyncEmployeesAction
import drataren.workmates.kotlin.employee.model.EmployeeFilter
import drataren.workmates.kotlin.employee.model.EmployeeFilterUIModel
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.kotlin.employee.model.SearchEmployeeParam
import drataren.workmates.kotlin.employee.model.SearchEmployeeParams
import drataren.workmates.kotlin.employee.model.SegmentationType
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.favorite.action.SyncFavoriteEmployeeAction
import drataren.workmates.kotlin.feed.model.EmployeeRestriction
import drataren.workmates.kotlin.home.action.SyncLeaveStatusAction
import drataren.workmates.kotlin.home.action.SyncTimeOffLeaveAction
import drataren.workmates.kotlin.home.model.TodayLeaveUIModel
import drataren.workmates.kotlin.home.store.HomeHelper
import drataren.workmates.kotlin.org.action.SyncOrgAction
import drataren.workmates.kotlin.org.model.Organization
import drataren.workmates.kotlin.org.store.OrganizationStore
import drataren.workmates.kotlin.share.activity.GeneralActivity
import drataren.workmates.kotlin.share.fragment.PagingListFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParamType
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.model.SyncType
import drataren.workmates.setting.business.SettingHelper
import drataren.workmates.setting.store.SettingStore
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.model.SelectFilterModel
import drataren.workmates.shared.ui.SnackBarMessage
import drataren.workmates.shared.ui.dialog.SelectListFilterDialog
import drataren.workmates.shared.ui.view.AlphabetIndexBar
import drataren.workmates.shared.ui.view.HeaderFilterView
import drataren.workmates.shared.utilities.NetworkMessageHelper
import drataren.workmates.shared.utilities.UIHelper

/**
 * Filter state flows one way: UI callbacks build a new filter through newFilter and emit it on
 * filterSubject. obsSource observes that subject, and onDataSourceChanged updates the header
 * action and the alphabet index from the adapter after each new list.
 */
class FilterEmployeeFragment : PagingListFragment<EmployeeUIModel, PagingViewHolder<EmployeeUIModel>>() {

    private lateinit var selectView: ViewGroup
    /**
     * When true, this mode wins over every other mode in obsSource, and newFilter replaces the
     * criteria ids with those held in restrict.
     */
    private var showByIds = false
    /**
     * Written by the channel stream in obsSource from the first value of each emitted pair. Read
     * in onDataSourceChanged to decide whether the add-member action shows.
     */
    private var showAddMember = false
    private var hasPaddingHeader: Boolean = false
    private var isSingleSelect: Boolean = false
    private var showChannelAction: Boolean = true
    private var isSelection: Boolean = false
    private var isFavorite: Boolean = false
    private lateinit var headerFilterView: HeaderFilterView
    /**
     * Order matters. In directory mode index 0 is locations, 1 departments, 2 divisions and 3
     * positions, matching the indices passed to showFilter, setCurrentFilter, clearCurrentFilter
     * and the item listener. In channel mode the indices are 0 admins, 1 moderators and 2 members.
     */
    private var headerFilters: Array<HeaderFilterView.Filter>? = null
    private var txtMainSearch: TextView? = null
    private var txtEmptySearch: TextView? = null
    private var imgInternet: View? = null
    /**
     * Passed to the selection stream in obsSource. In newFilter a non-null value turns on the
     * segmentation string of every search.
     */
    private var segmentType: SegmentationType? = null
    private lateinit var txtNumber: TextView
    private lateinit var txtSelected: TextView
    private lateinit var indexBarView: AlphabetIndexBar
    private var headerHolder: EmployeeHeaderViewHolder? = null
    private lateinit var mainView: ViewGroup
    private var locationDialog: SelectListFilterDialog? = null
    private var divisionDialog: SelectListFilterDialog? = null
    private var positionDialog: SelectListFilterDialog? = null
    private var departmentDialog: SelectListFilterDialog? = null
    private var channelId: String? = null
    private var title: String? = null
    /**
     * Created at the end of onAfterInitView, seeded with the filter at that moment. Each later
     * filter replacement must be followed by onNext here, or the displayed list keeps using the
     * old filter.
     */
    private lateinit var filterSubject: BehaviorSubject<EmployeeFilter>
    /**
     * Each change assigns a fresh copy produced by newFilter rather than editing the instance
     * already emitted on filterSubject.
     */
    private var filter: EmployeeFilter = EmployeeFilter()
    /**
     * Holds id maps from the arguments (departments, locations, divisions) and from the companion
     * include and exclude lists. It is given to the selection streams in obsSource, and in
     * showByIds mode its keys are copied into the search criteria.
     */
    private var restrict: EmployeeRestriction = EmployeeRestriction()
    /**
     * Holds the last parameters built by newFilter. onSyncNext reuses it, so paging continues the
     * same search with SyncType.MORE.
     */
    private var searchParams: SearchEmployeeParams = SearchEmployeeParams()
    /**
     * Fixed per fragment instance when the object is constructed. It is copied into every filter
     * and search params as their code, and the same value is handed to DeleteSearchAction on
     * destroy.
     */
    private val searchCode: Long = System.currentTimeMillis()

    /**
     * Swaps the empty-search message between a no-results text and an offline text. Depending on
     * isOnline it shows either the extra question text or the no-internet image, then lets the
     * base class refresh.
     */
    override fun updateUI() {
        txtMainSearch?.text = ShareHelper.getString(mainView, if (isOnline) R.string.group_empty_search_result else R.string.Oops_It_seems_you_are_currently_offline)
        ShareHelper.visibleView(txtEmptySearch, isOnline)
        ShareHelper.visibleView(imgInternet, !isOnline)
        super.updateUI()
    }

    /**
     * Loads the next page using the params from the latest newFilter call. The boolean tells the
     * action whether a search or filter is currently active.
     */
    override fun onSyncNext() = SearchEmployeeAction(filter.hasFilter(), searchParams, SyncType.MORE).start()

    /**
     * In directory mode, pull-to-refresh re-syncs organizations, employees and segmentation
     * together. In favorites mode it re-syncs only favorites. Other modes do nothing, and
     * onAfterInitView disables the refresh gesture for selection, id-list and channel modes
     * anyway.
     */
    override fun onSwipeRefresh() = when {
        isEmployeeMode() -> {
            SyncOrgAction().start()
            SyncEmployeesAction().start()
            SyncEmployeeSegmentation().start()
        }
        isFavorite -> SyncFavoriteEmployeeAction().start()
        else -> Unit
    }

    /**
     * Reads the serialized params from the arguments. When they are absent, every flag falls back
     * to false except showChannelAction, which defaults to true, and the restriction maps are
     * built from null lists.
     */
    override fun onInitArguments() {
        val params = ActivityHelper.getSerializable(arguments)
        restrict.departmentIdMap = CollectionHelper.toMap(params?.departmentIds)
        restrict.locationIdMap = CollectionHelper.toMap(params?.locationIds)
        restrict.divisionIdMap = CollectionHelper.toMap(params?.divisionIds)

        hasPaddingHeader = params?.hasPaddingHeader ?: false
        isSingleSelect = params?.isSingleSelect ?: false
        showChannelAction = params?.showAction ?: true
        isSelection = params?.isSelection ?: false
        isFavorite = params?.isFavorite ?: false
        showByIds = params?.showByIds ?: false
        segmentType = params?.segmentType
        channelId = params?.channelId
        title = params?.title
    }

    /**
     * Each resume reloads local employees in directory mode or re-syncs favorites. The other modes
     * reload nothing here.
     */
    override fun onFragmentResume() {
        super.onFragmentResume()
        if (isEmployeeMode()) LoadEmployeesAction().start()
        else if (isFavorite) SyncFavoriteEmployeeAction().start()
    }

    /**
     * Starts DeleteSearchAction with this instance's searchCode in every mode except the
     * directory. It does so before the base teardown runs.
     */
    override fun onFragmentDestroy() {
        if (!isEmployeeMode()) {
            DeleteSearchAction(searchCode).start()
        }
        super.onFragmentDestroy()
    }

    override fun getViewResId() = R.layout.fragment_employee

    /**
     * Hides the filter bar when search is closed. onSearchClickAction brings it back only if the
     * bar reports an active filter.
     */
    override fun onBackSearchAction() {
        UIHelper.setVisibility(headerFilterView, false)
    }

    override fun onSearchClickAction() {
        if (headerFilterView.hasFilter()) {
            UIHelper.setVisibility(headerFilterView, true)
        }
    }

    /**
     * Binds the views, configures the header for the active mode, wires the click and search
     * listeners, and creates filterSubject last. The subject must be created after the channel
     * branch below has replaced filter, so that its seed value already carries the channel id.
     */
    override fun onAfterInitView(view: View) {
        mainView = view.findViewById(R.id.mainView)
        emptyView = view.findViewById(R.id.emptyView)
        txtNumber = view.findViewById(R.id.txtNumber)
        selectView = view.findViewById(R.id.selectView)
        txtSelected = view.findViewById(R.id.txtSelected)
        indexBarView = view.findViewById(R.id.indexBarView)
        emptySearchView = view.findViewById(R.id.emptySearchView)
        headerFilterView = view.findViewById(R.id.headerFilterView)
        imgInternet = emptySearchView?.findViewById(R.id.imgInternet)
        txtMainSearch = emptySearchView?.findViewById(R.id.txtMainSearch)
        txtEmptySearch = emptySearchView?.findViewById(R.id.taskNoResultQuestionText)

        // isSynced starts false only for favorites. For that mode, isSyncAction names
        // SyncFavoriteEmployeeAction as the sync action.
        hasData = true
        isSynced = !isFavorite
        headerView?.showSearch(true)
        indexBarView.setTextSize(10f)
        headerView?.showBack(!isEmployeeMode())
        headerView?.setTitle(title ?: getString(R.string.people))
        // Pull-to-refresh stays enabled only for the directory and favorites lists. It is off for
        // selection, id lists and channels.
        swipeRefreshLayout?.isEnabled = !isSelection && !showByIds && channelId == null
        indexBarView.setTextColor(UIHelper.getColor(view.context, R.color.colorPrimary))
        // Favorites hide the whole header, so its search, back and action buttons are unavailable
        // in that mode.
        ShareHelper.visibleView(headerView, !isFavorite)

        // Favorites get their own empty-state title and text. The title view is made visible
        // explicitly.
        if (isFavorite) {
            val txtEmptyText = emptyView?.findViewById<TextView>(R.id.txtEmptyText)
            val txtEmptyTitle = emptyView?.findViewById<TextView>(R.id.txtEmptyTitle)
            txtEmptyTitle?.text = getString(R.string.No_Favorites_Yet)
            txtEmptyText?.text = getString(R.string.Once_you_favorite_a_workmate_you_ll_see_them_here)
            ShareHelper.visibleView(txtEmptyTitle, true)
        }

        // Pushes the list content down by 52dp and moves the refresh spinner by the same pixel
        // value, so both start below that gap.
        if (hasPaddingHeader) {
            val paddingTop = UIHelper.convertDpToPx(resources, 52)
            recyclerView.setPadding(0, paddingTop, 0, 0)
            swipeRefreshLayout?.setProgressViewOffset(false, 0, paddingTop)
        }

        // In multi-select mode the title shows the current number of selected ids right away. It
        // falls back to 0 when the adapter is not an EmployeeAdapter.
        if (isSelection && !isSingleSelect) {
            val adapter = adapter as? EmployeeAdapter
            setSelectedText(adapter?.selectedIds?.size ?: 0)
        }

        initFilters(view)

        // Selects every row of the adapter. The tap is ignored when ShareHelper.validClick returns
        // false.
        txtSelected.setOnClickListener {
            if (!ShareHelper.validClick()) return@setOnClickListener
            (adapter as? EmployeeAdapter)?.selectAll()
        }

        // Tapping a letter scrolls the list to the position carried by the index entry.
        indexBarView.setIndexBarListener { dataSet -> dataView?.scrollToPosition(dataSet.index) }

        headerView?.setBackClickAction(IAction0 {
            if (ShareHelper.validClick()) {
                closeAction?.call()
            }
        })

        // The action button has two roles. In selection mode it stores the adapter's selected ids
        // in the companion and returns an EMPLOYEE result. In a channel it opens a selection
        // screen with the current members passed along as ids to exclude.
        headerView?.setActionClickAction(IAction0 {
            if (ShareHelper.validClick()) {
                if (isSelection) {
                    val intent = Intent()
                    val params = DataParams(DataParamType.EMPLOYEE)
                    intent.putExtra(ActivityHelper.dataParams(), params as Serializable)
                    selectedIds = (adapter as? EmployeeAdapter)?.selectedIds
                    resultAction?.call(intent)
                } else if (channelId != null) {
                    activity?.let {
                        val params = DataParams(DataParamType.EMPLOYEE)
                        val adapter = adapter as? EmployeeAdapter
                        // Clears the selected and included ids and passes the adapter's ids as the
                        // excluded list. The launched fragment's createAdapter reads that list
                        // into restrict.excludeIdMap.
                        setIds(null, null, adapter?.getIds())
                        params.isSelection = true
                        GeneralActivity.startActivityForResult(it, params)
                    }
                }
            }
        })

        // The search field shows its loading indicator while the text is non-empty and hides it
        // when the text is cleared.
        headerView?.setSearchChangeAction(IAction1 {
            headerView?.showLoading(!StringHelper.isEmpty(it))
        })

        // Channel mode starts from a filter bound to the channel. filterChannel follows
        // showChannelAction, so newFilter requests member types only when channel actions are
        // shown.
        if (channelId != null) {
            filter = newFilter { it?.channelId = channelId; it?.filterChannel = showChannelAction }
            if (showChannelAction) {
                // Handles the EMPLOYEE result of the selection screen. It reads the ids the other
                // instance stored in selectedIds, clears all companion lists, and PUTs the ids as
                // new group members. Nothing is sent when the list is null or empty.
                resultAction = IAction1 {
                    val intent = it as Intent?
                    if (intent != null) {
                        context?.let { context ->
                            val dataParam = ActivityHelper.getDataParams(intent)
                            if (dataParam?.type == DataParamType.EMPLOYEE) {
                                val employeeIds = getSelectedIds()
                                setIds(null, null, null)

                                if (!employeeIds.isNullOrEmpty()) {
                                    val url = WebApiUrl.updateGroupMembers(channelId)
                                    val json = JsonHelper.serialize(UpdateGroupModel(employeeIds))

                                    ShareHelper.executeAction(context, NetworkHelper.obsPut(url, json), IAction1 {
                                        val result = it as HttpResult<*>?
                                        if (result != null && result.isSuccess) {
                                            val count = employeeIds.size

                                            // Calls newFilter with no change, only to start a
                                            // fresh SearchEmployeeAction for the current criteria.
                                            // The returned copy is neither assigned nor emitted.
                                            newFilter { }
                                            // A single added member gets the singular message. For
                                            // more members, the count is formatted into the plural
                                            // string; for example, 3 added ids produce that text
                                            // with 3.
                                            if (count == 1) {
                                                SnackBarMessage.showNotification(ShareHelper.getString(mainView, R.string.You_are_successfully_added_new_member))
                                            } else {
                                                val msg = ShareHelper.getString(mainView, R.string.You_are_successfully_added_new_members)
                                                SnackBarMessage.showNotification(String.format(msg, count))
                                            }
                                            // Refreshes the channel details after a successful
                                            // member update.
                                            SyncChannelDetailAction(channelId).start()
                                        }
                                    })
                                }
                            }
                        }
                    }
                }
                headerView?.setActionIcon(R.drawable.ic_bar_add_member)
            }
        }

        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        // Adds the leave header only in directory mode, and only when showPeopleOut holds and
        // showHomePage does not. The holder is kept in headerHolder so addDataInfo can attach the
        // leave data source and bind its data.
        if(SettingHelper.showPeopleOut() && !SettingHelper.showHomePage(SettingStore.instance.settingsModel) && isEmployeeMode()){
            (adapter as? EmployeeAdapter)?.let { adapter ->
                val itemView = LayoutInflater.from(recyclerView.context).inflate(R.layout.view_people_out, recyclerView, false)
                val holder = EmployeeHeaderViewHolder(itemView)
                headerHolder = holder
                adapter.setHeaderHolder(holder)
            }
        }

        filterSubject = BehaviorSubject.createDefault(filter)
    }

    /**
     * Compares the trimmed old and new text through EmployeeHelper.hasSearchChanged and returns
     * early when it reports no change. Repeated callbacks with the same text therefore start no
     * new search. Otherwise the trimmed text is stored in a new filter and emitted.
     */
    override fun onSearchChangedAction(value: String?) {
        val oldSearch = filter.search.orEmpty()
        val currentSearch = value?.trim().orEmpty()

        if (!EmployeeHelper.hasSearchChanged(oldSearch, currentSearch)) return
        filter = newFilter { it?.search = value?.trim() }
        filterSubject.onNext(filter)
    }

    /**
     * Directory mode adds two more data sources. The first is today's leave, added only if a
     * header holder was set. The second is the organization lists that fill the filter dialogs.
     */
    override fun addDataInfo(list: ArrayList<DataInfo<*>>) {
        super.addDataInfo(list)
        if (isEmployeeMode()) {
            headerHolder?.let {
                list.add(object : DataInfo<TodayLeaveUIModel>() {
                    override fun source(): Observable<TodayLeaveUIModel>? {
                        // Starts the time-off leave sync when that setting is enabled, otherwise
                        // the leave status sync when hasWorkmates holds. In both cases it then
                        // returns the stream of today's leave.
                        if (drataren.workmates.kotlin.setting.store.SettingHelper.isTimeOffEnabled()) {
                            SyncTimeOffLeaveAction(null).start()
                        } else if (drataren.workmates.kotlin.setting.store.SettingHelper.hasWorkmates()) {
                            SyncLeaveStatusAction(null).start()
                        }
                        return HomeHelper.obsTodayLeave(null)
                    }
                    override fun onData(data: TodayLeaveUIModel) {
                        headerHolder?.bindLeave(data)
                    }
                })
            }

            // Maps every OrganizationStore state into four option lists for the filter dialogs. A
            // store that is not found gives a null source.
            list.add(object: DataInfo<EmployeeFilterUIModel>() {
                override fun source(): Observable<EmployeeFilterUIModel>? {
                    val store = StoreFactory.getStore(OrganizationStore::class.java)
                    return store?.obsState()?.map {
                        val locations = HashMap<String, SelectFilterModel>()
                        val divisions = HashMap<String, SelectFilterModel>()
                        val positions = HashMap<String, SelectFilterModel>()
                        val departments = HashMap<String, SelectFilterModel>()

                        // Keeps only active, non built-in organizations that have a title
                        val bindOrganization = fun(list: Map<String, Organization>, map: HashMap<String, SelectFilterModel>?) {
                            list.forEach {
                                if (it.value.isActive && !it.value.isBuiltIn) {
                                    val id = it.key
                                    it.value.title?.let { title -> map?.put(id, SelectFilterModel(id, title)) }
                                }
                            }
                        }

                        // The maps are keyed by organization id, so each id yields at most one
                        // option. Only the map values reach the UI model.
                        bindOrganization(it.positions, positions)
                        bindOrganization(it.locations, locations)
                        bindOrganization(it.divisions, divisions)
                        bindOrganization(it.departments, departments)

                        EmployeeFilterUIModel(locations.values, divisions.values, positions.values, departments.values)
                    }
                }
                // Feeds each dialog its options and shows a header filter only when it has at
                // least one option. The indices follow the headerFilters order, so departments is
                // 1 and divisions is 2, even though the dialogs are fed in a different order.
                override fun onData(data: EmployeeFilterUIModel) {
                    locationDialog?.setDataSource(data.locations)
                    divisionDialog?.setDataSource(data.divisions)
                    positionDialog?.setDataSource(data.positions)
                    departmentDialog?.setDataSource(data.departments)

                    headerFilterView.showFilter(0, data.locations.isNotEmpty())
                    headerFilterView.showFilter(2, data.divisions.isNotEmpty())
                    headerFilterView.showFilter(3, data.positions.isNotEmpty())
                    headerFilterView.showFilter(1, data.departments.isNotEmpty())
                }
            })
        }
    }

    /**
     * Reads as (not favorites and SyncEmployeesAction) or (favorites and
     * SyncFavoriteEmployeeAction), because && binds tighter than ||.
     */
    override fun isSyncAction(action: ActionBase<*>): Boolean {
        return !isFavorite && action is SyncEmployeesAction
                || isFavorite && action is SyncFavoriteEmployeeAction
    }

    /**
     * Picks one stream by a fixed precedence: showByIds, then selection, then channel, then
     * favorites, then the whole directory. filterSubject passes through
     * ShareHelper.observeOnNewThread before it reaches the helper.
     */
    override fun obsSource(): Observable<Collection<EmployeeUIModel>>? {
        val obsFilter = ShareHelper.observeOnNewThread(filterSubject)

        return if (showByIds) EmployeeHelper.obsSelectEmployees(restrict, null, obsFilter)
        else if (isSelection) EmployeeHelper.obsSelectEmployees(restrict, segmentType, obsFilter)
        else if (channelId != null) {
            // The channel stream emits pairs. The first part sets showAddMember as a side effect,
            // and only the list in the second part reaches the adapter.
            EmployeeHelper.obsChannelEmployees(channelId, obsFilter)?.map {
                showAddMember = it.first
                it.second
            }
        } else {
            if (isFavorite) EmployeeHelper.obsFavoriteEmployees(obsFilter) else EmployeeHelper.obsEmployees(obsFilter)
        }
    }

    /**
     * In a channel, the header action shows when selection mode has at least one selected id, or
     * when adding members is both allowed by the stream and enabled by the arguments. The alphabet
     * index is rebuilt from the adapter on every change.
     */
    override fun onDataSourceChanged(data: Collection<EmployeeUIModel>?) {
        if (channelId != null) {
            val selects = (adapter as? EmployeeAdapter)?.selectedIds
            val isAddEnable = showAddMember && showChannelAction
            headerView?.showAction(isSelection && !selects.isNullOrEmpty() || isAddEnable)
        }
        when (adapter) {
            is EmployeeAdapter -> indexBarView.addIndexList((adapter as EmployeeAdapter?)?.getIndexChars())
        }
    }

    /**
     * Type names are shown only outside selection and channel modes. The adapter starts with the
     * loading placeholders from EmployeeHelper.
     */
    override fun createAdapter(): DetectRecyclerAdapter<EmployeeUIModel, PagingViewHolder<EmployeeUIModel>> {
        val typeName = !isSelection && channelId == null
        val adapter = EmployeeAdapter(true, typeName, isSelection)
        adapter.setDataSource(EmployeeHelper.getLoadingEmployees())

        // Consumes the ids handed over through the companion object, then clears all three lists
        // so a later instance does not inherit them. The selected ids are applied to the adapter
        // before the clearing.
        restrict.includeIdMap = CollectionHelper.toMap(includeIds)
        restrict.excludeIdMap = CollectionHelper.toMap(excludeIds)

        adapter.setRecyclerView(recyclerView)
        adapter.setSelectedIds(selectedIds)
        setIds(null, null, null)

        if (isSelection) {
            if (isSingleSelect) {
                // Single select returns the tapped employee id at once through resultAction.
                // Multi-select only updates the selected count in the title.
                adapter.setSingleSelectAction(IAction1 {
                    val id = it as String?
                    val intent = Intent()
                    intent.putExtra(ActivityHelper.employeeId(), id)
                    resultAction?.call(intent)
                })
            } else {
                adapter.setSelectAction(IAction1 {
                    val ids = it as ArrayList<*>?
                    setSelectedText(ids?.size ?: 0)
                })
            }
        }
        return adapter
    }

    /**
     * Builds the header filter bar for the mode. Directory mode gets four organization filters
     * with dialogs, a channel with actions gets three member-type filters, and every other case
     * gets no filters.
     */
    private fun initFilters(view: View) {
        val isEmployeeMode = isEmployeeMode()
        if (isEmployeeMode) {
            // Location-Department-Division-Position
            headerFilters = arrayOf(
                    HeaderFilterView.Filter(resources.getString(R.string.locations), true),
                    HeaderFilterView.Filter(resources.getString(R.string.departments), true),
                    HeaderFilterView.Filter(resources.getString(R.string.divisions), true),
                    HeaderFilterView.Filter(resources.getString(R.string.positions), true)
            )
            headerFilterView.bindFilter(headerFilters)
            // All four filters start hidden. The organization data source in addDataInfo reveals
            // each one once it has options.
            headerFilterView.showFilter(0, false)
            headerFilterView.showFilter(1, false)
            headerFilterView.showFilter(2, false)
            headerFilterView.showFilter(3, false)

            locationDialog = SelectListFilterDialog(view.context)
            divisionDialog = SelectListFilterDialog(view.context)
            positionDialog = SelectListFilterDialog(view.context)
            departmentDialog = SelectListFilterDialog(view.context)

            locationDialog?.showBack(false)
            divisionDialog?.showBack(false)
            positionDialog?.showBack(false)
            departmentDialog?.showBack(false)

            locationDialog?.setTitleText(resources.getString(R.string.locations))
            divisionDialog?.setTitleText(resources.getString(R.string.divisions))
            positionDialog?.setTitleText(resources.getString(R.string.positions))
            departmentDialog?.setTitleText(resources.getString(R.string.departments))

            // Each dialog's apply action stores the chosen ids in a new filter, emits it, and
            // updates the matching header label. An empty choice clears the label; otherwise the
            // label shows the filter name with the count, for example locations with 2 ids.
            locationDialog?.setApplyAction { ids ->
                filter = newFilter { it?.locations = ids }
                filterSubject.onNext(filter)

                if (ids.isEmpty()) {
                    headerFilterView.clearCurrentFilter(0)
                } else {
                    val text = ShareHelper.getFilterMenuText(headerFilters?.get(0)?.text, ids.size)
                    headerFilterView.setCurrentFilter(0, text, false)
                }
            }
            divisionDialog?.setApplyAction { ids ->
                filter = newFilter { it?.divisions = ids }
                filterSubject.onNext(filter)

                if (ids.isEmpty()) {
                    headerFilterView.clearCurrentFilter(2)
                } else {
                    val text = ShareHelper.getFilterMenuText(headerFilters?.get(2)?.text, ids.size)
                    headerFilterView.setCurrentFilter(2, text, false)
                }
            }
            positionDialog?.setApplyAction { ids ->
                filter = newFilter { it?.positions = ids }
                filterSubject.onNext(filter)

                if (ids.isEmpty()) {
                    headerFilterView.clearCurrentFilter(3)
                } else {
                    val text = ShareHelper.getFilterMenuText(headerFilters?.get(3)?.text, ids.size)
                    headerFilterView.setCurrentFilter(3, text, false)
                }
            }
            departmentDialog?.setApplyAction { ids ->
                filter = newFilter { it?.departments = ids }
                filterSubject.onNext(filter)

                if (ids.isEmpty()) {
                    headerFilterView.clearCurrentFilter(1)
                } else {
                    val text = ShareHelper.getFilterMenuText(headerFilters?.get(1)?.text, ids.size)
                    headerFilterView.setCurrentFilter(1, text, false)
                }
            }

            // Opens the dialog for the tapped index and preselects the ids from the current
            // filter. Nothing happens unless both index and status are non-null.
            headerFilterView.setItemListener { index, status ->
                if (index != null && status != null) {
                    if (index == 0) {
                        locationDialog?.show()
                        locationDialog?.updateSelectedIds(filter.locations)
                    }
                    if (index == 2) {
                        divisionDialog?.show()
                        divisionDialog?.updateSelectedIds(filter.divisions)
                    }
                    if (index == 3) {
                        positionDialog?.show()
                        positionDialog?.updateSelectedIds(filter.positions)
                    }
                    if (index == 1) {
                        departmentDialog?.show()
                        departmentDialog?.updateSelectedIds(filter.departments)
                    }
                }
            }

            // Reset clears all four organization lists in one new filter and emits it. The search
            // text and other fields are carried over by the clone.
            headerFilterView.setResetListener {
                filter = newFilter {
                    it?.locations = null
                    it?.divisions = null
                    it?.positions = null
                    it?.departments = null
                }
                filterSubject.onNext(filter)
            }
        } else {
            // Channel
            if (channelId != null && showChannelAction) {
                // Admins-Moderators-Members
                headerFilters = arrayOf(
                        HeaderFilterView.Filter(resources.getString(R.string.Admins), false),
                        HeaderFilterView.Filter(resources.getString(R.string.Moderators), false),
                        HeaderFilterView.Filter(resources.getString(R.string.members), false)
                )
                // Single-choice mode allows at most one member type at a time. A tap that turns a
                // tab off reports status false.
                headerFilterView.setSingle(true)
                headerFilterView.bindFilter(headerFilters)
                headerFilterView.setItemListener { index, status ->
                    if (index != null && status != null) {
                        // A deselected tab (status false) drops the member type filter. Index 0
                        // maps to Admin, 1 to Moderator, and any other index to Member.
                        filter = newFilter { it?.memberType = if (!status) null else when (index) {
                            0 -> MemberType.Admin
                            1 -> MemberType.Moderator
                            else -> MemberType.Member
                        } }
                        filterSubject.onNext(filter)
                    }
                }
                headerFilterView.setResetListener {
                    filter = newFilter { it?.memberType = null }
                    filter.memberType = null
                    filterSubject.onNext(filter)
                }
            }
        }
    }

    /**
     * Directory mode means none of the other four modes applies: not favorites, selection, an id
     * list or a channel.
     */
    private fun isEmployeeMode() = !isFavorite && !isSelection && !showByIds && channelId == null

    /**
     * The header action is shown only when at least one id is selected. The count is formatted
     * into the number_Selected title.
     */
    private fun setSelectedText(selected: Int) {
        headerView?.showAction(selected > 0)
        headerView?.setTitle(String.format(getString(R.string.number_Selected), selected))
    }

    /**
     * Builds the next filter and starts its search in one step. It copies the current filter,
     * stamps searchCode on it, applies the caller's change, and derives SearchEmployeeParams from
     * the copy. It does not assign filter or emit on filterSubject; callers do that with the
     * return value.
     */
    private fun newFilter(action: IAction1<EmployeeFilter>): EmployeeFilter {
        val newFilter = filter.cloneFilter()
        newFilter.code = searchCode

        action.call(newFilter)
        val hasFilter = newFilter.hasFilter()
        // isSearch follows whether the new filter has any criterion. When it does and the device
        // is offline, updateUI switches the empty view to the offline message.
        isSearch = hasFilter
        if (hasFilter && NetworkMessageHelper.isOffline()) {
            updateUI()
        }

        val searchParams = SearchEmployeeParams()
        val criteria = SearchEmployeeParam()

        searchParams.includeMemberType = newFilter.filterChannel
        criteria.memberType = newFilter.memberType?.toString()
        searchParams.code = newFilter.code
        searchParams.search = newFilter.search.orEmpty()
        criteria.locationIds = newFilter.locations
        criteria.divisionIds = newFilter.divisions
        criteria.positionIds = newFilter.positions
        criteria.departmentIds = newFilter.departments
        // For a channel that GroupHelper reports as the company feed, no group id is sent.
        criteria.groupId = if (GroupHelper.isCompanyFeed(channelId)) null else channelId
        // Stored before the remaining fields are filled. Because it is the same object, the later
        // segmentation and criteria assignments are also seen by onSyncNext.
        this.searchParams = searchParams

        // In showByIds mode the ids come from restrict instead of the filter. This overwrites any
        // location, division and department chosen above, while the positions still come from the
        // filter.
        if (showByIds) {
            criteria.memberIds = restrict.includeIdMap?.keys?.toList()
            criteria.locationIds = restrict.locationIdMap?.keys?.toList()
            criteria.divisionIds = restrict.divisionIdMap?.keys?.toList()
            criteria.departmentIds = restrict.departmentIdMap?.keys?.toList()
        }

        // Segmentation is sent when a segment type was given or in directory mode. In directory
        // mode without a type, getSegmentationString receives null.
        val hasSegmentType = segmentType != null
        if (hasSegmentType || isEmployeeMode()) {
            searchParams.segmentationType = EmployeeHelper.getSegmentationString(segmentType)
        }

        // When member types are requested but no group id is set, for example for the company
        // feed, groupId becomes the literal "0".
        if (criteria.groupId == null && searchParams.includeMemberType) {
            criteria.groupId = "0"
        }

        // Inside a channel with actions, selection mode uses the criteria to exclude matches.
        // Every other case uses them to include matches.
        if (isSelection && channelId != null && showChannelAction) {
            searchParams.excludeCriteria = criteria
        } else {
            searchParams.includeCriteria = criteria
        }
        // Starts the search for the new params and tells the adapter whether a filter is active,
        // before the copy is returned to the caller.
        SearchEmployeeAction(hasFilter, searchParams).start()
        (adapter as? EmployeeAdapter)?.setIsInSearch(hasFilter)
        return newFilter
    }

    /**
     * Process-wide id lists shared by all instances. Whoever sets them must expect the next
     * createAdapter or channel result handler to read them and then clear them.
     */
    companion object {
        private var selectedIds: ArrayList<String>? = null
        private var includeIds: ArrayList<String>? = null
        private var excludeIds: ArrayList<String>? = null

        /**
         * Returns a copy, so callers cannot change the stored list. null stays null.
         */
        fun getSelectedIds() = if (selectedIds == null) null else ArrayList(selectedIds)
        /**
         * Replaces all three lists at once. Passing nulls clears them.
         */
        fun setIds(select: ArrayList<String>?, include: ArrayList<String>?, exclude: ArrayList<String>?) {
            selectedIds = select
            includeIds = include
            excludeIds = exclude
        }
    }
}
