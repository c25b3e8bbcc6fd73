/*
 * Shows and edits the clocked work periods of one timesheet, identified by the id read from the
 * fragment arguments. Each edit, delete or add works on a copy of the list held in a
 * BehaviorSubject. The copy goes back into that subject, which feeds the adapter, and totals are
 * recomputed for the header. Server data arrives through the header holder's bind callback. The
 * save action validates the list, may fetch a location, posts the tmp minutes, and closes on
 * success. The flags isEditing and isSaving gate closing, reloading and repeated saves.
 */
package drataren.workmates.kotlin.timeClock.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.Date
import kotlin.math.max
import kotlin.math.min
import drataren.android.common.infrastructure.lifeCycle.ApplicationState
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IAction2
import drataren.android.framework.helper.JsonHelper
import drataren.workmates.R
import drataren.workmates.account.model.ErrorModel
import drataren.workmates.kotlin.share.fragment.PagingListFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.view.HeaderActionView
import drataren.workmates.kotlin.timeClock.action.SyncTimesheetDetailAction
import drataren.workmates.kotlin.timeClock.action.UpdateTimesheetAction
import drataren.workmates.kotlin.timeClock.model.ClockSettingModel
import drataren.workmates.kotlin.timeClock.model.LocationModel
import drataren.workmates.kotlin.timeClock.model.TimeSheetWorkingItem
import drataren.workmates.kotlin.timeClock.model.TimeSheetWorkingUIModel
import drataren.workmates.kotlin.timeClock.model.TimesheetItem
import drataren.workmates.kotlin.timeClock.model.WorkingTimeModel
import drataren.workmates.kotlin.timeClock.store.TimeClockHelper
import drataren.workmates.shared.ui.SnackBarMessage
import drataren.workmates.shared.utilities.NetworkMessageHelper
import drataren.workmates.shared.utilities.UIHelper

class TimesheetDetailsFragment:PagingListFragment<TimeSheetWorkingUIModel, PagingViewHolder<TimeSheetWorkingUIModel>>() {
    /**
     * Set by any edit, delete or add; while true, canClose shows the discard dialog instead of
     * closing.
     */
    private var isEditing = false
    /**
     * True from the moment a save starts until it finishes or fails; it blocks re-sync on resume,
     * incoming server data and a second save.
     */
    private var isSaving = false
    private var discardDialog:AlertDialog?=null
    private lateinit var headerActionView: HeaderActionView
    private var headerHolder:TimesheetWorkingHeaderHolder?=null
    private var footerHolder:TimesheetWorkingFooterHolder?=null
    private var timesheetItem:TimesheetItem?=null
    /**
     * Written by updateTimesheet and read by the add action to size the new entry.
     */
    private var missingMinutes = 0.0
    private var timesheetId:String?=null
    private var setting:ClockSettingModel?=null
    /**
     * Holds the current list of rows and feeds the adapter through obsSource; each change
     * publishes a new list here.
     */
    private val workingSubject = BehaviorSubject.create<ArrayList<TimeSheetWorkingUIModel>>()

    /**
     * Called by the adapter when a row's times change: the new tmp minutes are written into the
     * matching entry of the current list, then the list is re-validated and republished.
     */
    private val editAction = object :IAction1<TimeSheetWorkingUIModel?> {
        override fun call(data: TimeSheetWorkingUIModel?) {
            workingSubject.value?.let { source ->
                source.indexOf(data).let {
                    if(it > -1){
                        source[it].tmpEndMinute = data?.tmpEndMinute
                        source[it].tmpStartMinute = data?.tmpStartMinute
                    }
                }
                isEditing = true
                // validateWorkingData republishes the list even when it fails, so invalid rows are
                // shown as invalid instead of being rejected.
                if (!validateWorkingData(source)){
                    SnackBarMessage.showError(getString(R.string.Clocked_hours_should_not_overlap_each_other))
                }
            }
        }
    }

    /**
     * Removes a row from a copy of the list and marks the new last row as last. The copy only
     * reaches the subject through the onNext inside validateWorkingData.
     */
    private val deleteAction = object :IAction1<TimeSheetWorkingUIModel?> {
        override fun call(data: TimeSheetWorkingUIModel?) {
            data?.let{
                workingSubject.value?.let { source ->
                    val ds = ArrayList(source)
                    isEditing = true
                    ds.remove(it)
                    updateLast(ds, true)
                    validateWorkingData(ds)
                }
            }
        }
    }

    override fun onInitArguments() {
        arguments?.let{
            timesheetId = it.getString(ActivityHelper.id())
        }
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        NetworkMessageHelper.isShowOffline()
        // Skipped during a save so a server refresh cannot replace the list being posted.
        if (!isSaving){
            SyncTimesheetDetailAction(timesheetId).start()
        }
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_time_clock_detail
    }

    override fun hasHeader():Boolean {
        // Both holders are only created in onAfterInitView when the adapter is a
        // TimesheetWorkingAdapter, so this is false before then.
        return headerHolder != null || footerHolder != null
    }

    override fun onAfterInitView(view: View) {
        super.onAfterInitView(view)
        swipeRefreshLayout?.isEnabled = false
        headerActionView = view.findViewById(R.id.headerActionView)
        // The dialog's confirm button closes the screen and drops unsaved edits.
        discardDialog = UIHelper.getFormDirtyDlg1(view.context, R.style.AlertDialogTheme, null,
        DialogInterface.OnClickListener { _, _ ->
            discardDialog?.dismiss()
            closeAction?.call()
        })

        headerActionView.showBack()
        headerActionView.setTitle(getString(R.string.Time_Clock_Details))
        adapter.apply {
            if (this is TimesheetWorkingAdapter) {
                val footerView = LayoutInflater.from(view.context).inflate(R.layout.view_time_sheet_working_footer, recyclerView, false)
                val headerView = LayoutInflater.from(view.context).inflate(R.layout.view_time_sheet_working_header, recyclerView, false)
                headerHolder = TimesheetWorkingHeaderHolder(headerView, timesheetId)
                footerHolder = TimesheetWorkingFooterHolder(footerView)
                headerHolder?.setBindDataAction(object :IAction1<TimesheetItem?>{
                    override fun call(item: TimesheetItem?) {
                        // Server data is ignored while saving so it cannot overwrite the rows
                        // being posted.
                        if(item!=null && !isSaving) {
                            val isFirstLoad = workingSubject.value == null
                            val data = workingSubject.value ?: ArrayList()
                            val types = item.workingHistoryDetails ?: ArrayList()
                            // Stored before updateTimesheet runs, because the totals read the day
                            // and time-off minutes from this field.
                            this@TimesheetDetailsFragment.timesheetItem = item
                            footerHolder?.showAddAction(item.canEdit)
                            headerActionView.enableAction(item.canEdit)
                            if(!item.canEdit){
                                headerActionView.showBack()
                            }else{
                                headerActionView.showBackAction()
                            }
                            // The list is rebuilt on first load, when the count differs, when any
                            // row is unsynced, or when a row with the same id has moved or changed
                            // its minutes. Otherwise the current list, including local edits, is
                            // kept.
                            var shouldUpdate = isFirstLoad || data.size != types.size
                            if(!shouldUpdate){
                                data.forEachIndexed { index, viewModel ->
                                    if(!viewModel.working.isSynced){
                                        shouldUpdate = true
                                        return@forEachIndexed
                                    }
                                    types.forEachIndexed { workingIndex, working ->
                                        if(viewModel.working.id == working.id) {
                                            if(index != workingIndex || viewModel.working.endMinute != working.endMinute ||
                                                viewModel.working.startMinute != working.startMinute) {
                                                shouldUpdate = true
                                                return@forEachIndexed
                                            }
                                        }
                                    }
                                }
                            }
                            if(shouldUpdate){
                                val numberOfWorking = types.size
                                val working = ArrayList<TimeSheetWorkingUIModel>()
                                types.forEachIndexed { index, it ->
                                    val workingModel = TimeSheetWorkingUIModel(it)
                                    // Only the final row is flagged as last, and index is 1-based.
                                    // For three entries, the indices are 1, 2 and 3, and only the
                                    // third is last.
                                    workingModel.isLastItem = index == (numberOfWorking-1)
                                    workingModel.allowUpdate = item.canEdit
                                    workingModel.index = index + 1
                                    working.add(workingModel)
                                }
                                updateTimesheet(working)
                                workingSubject.onNext(working)
                            }else {
                                // The rows are unchanged, but the totals are recomputed against
                                // the newly stored timesheetItem.
                                updateTimesheet(data)
                            }
                        }
                    }
                })
                // Appends a row that starts where the latest tmp end lies. For rows ending at 600
                // and 720 it starts at 720. With no rows, or only null or zero ends, it falls back
                // to 480.
                footerHolder?.setAddAction(object : IAction0 {
                    override fun call() {
                        val data = workingSubject.value ?: ArrayList()
                        var maxEndMinute = 0
                        data.forEach {
                            maxEndMinute = Math.max(maxEndMinute, it.tmpEndMinute ?: 0)
                        }

                        if (maxEndMinute == 0) {
                            maxEndMinute = 480
                        }
                        val addedWorking = TimeSheetWorkingItem()
                        addedWorking.startMinute = maxEndMinute
                        // The end is taken from calculateClockOutMinute, using the missingMinutes
                        // left by the last totals update.
                        addedWorking.endMinute = TimeClockHelper.calculateClockOutMinute(maxEndMinute.toDouble(), missingMinutes).toInt()
                        val ds = ArrayList(data)
                        val model = TimeSheetWorkingUIModel(addedWorking)
                        model.index = ds.size + 1
                        model.isLastItem = true
                        // The old last row loses its last flag before the new row is added after
                        // it.
                        updateLast(ds, false)
                        isEditing = true
                        ds.add(model)
                        updateTimesheet(ds)
                        workingSubject.onNext(ds)
                    }
                })

                // The holders are attached only after both callbacks are set.
                setFooterHolder(footerHolder!!)
                setHeaderHolder(headerHolder!!)
            }
        }

        headerActionView.setCancelAction(object : IAction0 {
            override fun call() {
                if (canClose()){
                    closeAction?.call()
                }
            }
        })

        // A save runs only when no save is in progress and the list passes validation. isSaving is
        // set before the branch so both paths share the guard.
        headerActionView.setExecuteAction(object : IAction0 {
            override fun call() {
                val source = workingSubject.value ?: ArrayList()
                if (isSaving){
                    return

                }
                if (!validateWorkingData(source)){
                    SnackBarMessage.showError(getString(R.string.Clocked_hours_should_not_overlap_each_other))
                    return
                }

                isSaving = true

                // Only an explicit false skips the location step. A null setting, when none has
                // arrived yet, still requests a location.
                if(setting?.isGeologicalRestrictionsEnabled == false){
                    saveData(null, null)
                    return
                }
                requestLocationService()
            }
        })
    }

    override fun addDataInfo(list: ArrayList<DataInfo<*>>) {
        super.addDataInfo(list)
        headerHolder?.let {
            list.add(it.dataInfo)
        }
        list.add(object :DataInfo<ClockSettingModel>(){
            override fun source(): Observable<ClockSettingModel>? {
                return TimeClockHelper.obsSettings()
            }
            override fun onData(data: ClockSettingModel) {
                setting = data
            }
        })
    }

    override fun obsSource(): Observable<Collection<TimeSheetWorkingUIModel>> {
        // hide() keeps callers from pushing into the subject, and map only widens the list type to
        // Collection.
        return workingSubject.hide().map {
            it
        }
    }

    override fun onDataSourceChanged(data: Collection<TimeSheetWorkingUIModel>?) {
        super.onDataSourceChanged(data)
        // The elvis binds tighter than ==, so a null list counts as empty.
        headerHolder?.showEmpty(data?.size ?: 0 == 0)
    }

    override fun createAdapter(): DetectRecyclerAdapter<TimeSheetWorkingUIModel, PagingViewHolder<TimeSheetWorkingUIModel>> {
        return TimesheetWorkingAdapter(editAction, deleteAction)
    }

    private fun requestLocationService(){
        // With a location the save goes ahead. Without one, isSaving is cleared so the user can
        // try again.
        TimeClockHelper.registerLocationService(ApplicationState.getCurrentActivity()!!, object :IAction1<LocationModel?> {
            override fun call(item: LocationModel?) {
                item?.let {
                    saveData(it.latitude, it.longitude)
                    return
                }
                isSaving = false
                return
            }
        })
    }

    private fun saveData(latitude:Double?, longitude:Double?) {
        val ctx = this@TimesheetDetailsFragment.context
        val ts_id = timesheetId
        // Without a context or timesheet id nothing is posted, and the saving flag is cleared so a
        // later save can run.
        if(ctx == null || ts_id == null){
            isSaving = false
            return
        }
        val workingModel = WorkingTimeModel()
        workingModel.latitude = latitude
        workingModel.longitude = longitude
        val source = workingSubject.value ?: ArrayList()
        val working = ArrayList<TimeSheetWorkingItem>()
        // Only the edited tmp minutes and the row ids are sent. Rows added locally carry whatever
        // id a fresh TimeSheetWorkingItem has.
        source.forEach {
            val workingItem = TimeSheetWorkingItem()
            workingItem.endMinute = it.tmpEndMinute
            workingItem.startMinute = it.tmpStartMinute
            workingItem.id = it.working.id
            working.add(workingItem)
        }
        workingModel.workingHistoryDetails = working

        val action = IAction2<TimesheetItem?, ErrorModel?> { data, errorModel ->
            run {
                // A location-service error restarts the location request and leaves isSaving set,
                // so the save is retried once a location arrives.
                if (TimeClockHelper.locationServiceDisabled(errorModel?.error))
                    requestLocationService()
                else {
                    if (data != null) {
                        // The returned timesheet is handed on through UpdateTimesheetAction before
                        // the screen closes.
                        UpdateTimesheetAction(data).start()
                        closeAction?.call()
                    } else {
                        TimeClockHelper.showTimeClockError(ctx, errorModel?.error, true)
                    }
                    isSaving = false
                }
            }
        }

        ShareHelper.executePost(ctx, UrlHelper.updateTimesheetDetailUrl(ts_id), JsonHelper.serialize(workingModel), TimesheetItem::class.java, action)
    }

    /**
     * Computes the header totals from tmp minutes. Each row adds end minus start, clamped at 0.
     * Earliest start and latest end are tracked. Nothing happens until a timesheetItem has been
     * bound.
     */
    private fun updateTimesheet(data:Collection<TimeSheetWorkingUIModel>){
        timesheetItem?.let {
            val timeOffMinutes = it.timeOffMinutes
            val workingDayMinutes = it.workingDayMinutes
            var startTime:Int? = null
            var endTime:Int? = null
            var totalWorkingMinutes = 0.0
            data.forEach{
                val endMinute = it.tmpEndMinute
                val startMinute = it.tmpStartMinute
                totalWorkingMinutes += max((endMinute ?: 0) - (startMinute ?: 0), 0)
                if(startMinute != null && (startTime == null || startTime!! > startMinute)){
                    startTime = startMinute
                }
                if(endMinute != null && endMinute > (endTime ?: 0)){
                    endTime = endMinute
                }
            }
            // Example: with a 480-minute day, 60 minutes off and 450 worked, but no overtime
            // allowed, actual is min(420, 450) = 420, with overtime 0, missing 0 and regular 420.
            // With overtime allowed, actual is 450, overtime 450-480+60 = 30, missing 0 and
            // regular 420.
            val actualWorkingMinutes = if(it.allowOvertime) totalWorkingMinutes else
                max(min( workingDayMinutes - timeOffMinutes, totalWorkingMinutes), 0.0)
            val overtimeMinutes = if(!it.allowOvertime) 0.0 else
                max(actualWorkingMinutes - workingDayMinutes + timeOffMinutes, 0.0)
            missingMinutes = max(workingDayMinutes - actualWorkingMinutes - timeOffMinutes, 0.0)
            val regularMinutes = max(actualWorkingMinutes - overtimeMinutes, 0.0)
            headerHolder?.updateTime(startTime, endTime, totalWorkingMinutes,
                regularMinutes, actualWorkingMinutes, missingMinutes, overtimeMinutes)
        }
    }

    /**
     * The last row is replaced by a clone carrying the new last flag and a fresh lastChanged time.
     * The original object is removed, not modified.
     */
    private fun updateLast(ds:ArrayList<TimeSheetWorkingUIModel>, isLast:Boolean){
        if(ds.isNotEmpty()){
            ds.last().run {
                val last = this.cloneNewModel()
                last.lastChanged = Date().time
                last.isLastItem = isLast
                ds.remove(this)
                ds.add(last)
            }
        }
    }

    /**
     * Marks each entry valid only if start <= end (null counts as 0), neither end falls
     * strictly inside another entry's range, and no two non-empty entries share the same end.
     * Touching ranges pass: 480-600 next to 600-720 is
     * fine, but 480-600 with 540-660 fails, since 541 <= 600 < 660.
     */
    private fun validateWorkingData(data:ArrayList<TimeSheetWorkingUIModel>):Boolean{
        var index = 0
        var isValidData = true
        val ds = ArrayList<TimeSheetWorkingUIModel>()
        data.forEach {
            // Positions are recounted from 1 so that indices stay in order after a delete.
            index++
            val startTime = it.tmpStartMinute ?: 0
            val endTime = it.tmpEndMinute ?: 0
            var isValid = startTime <= endTime
            if(isValid){
                for (_data in data) {
                    if(it != _data){
                        val _startTime = _data.tmpStartMinute ?: 0
                        val _endTime = _data.tmpEndMinute ?: 0
                        // The first test is this row's end falling inside another row. The second
                        // is another row's end falling inside this one. The third is two non-empty
                        // rows sharing an end.
                        val overlap = (_startTime+1) <= endTime && endTime < _endTime
                        val invalidateOverlap = (startTime+1) <= _endTime && _endTime < endTime
                        val sameEnd = endTime == _endTime && startTime < endTime && _startTime < _endTime
                        isValid = !overlap && !invalidateOverlap && !sameEnd
                        if(!isValid)
                            break
                    }
                }
            }

            // Every row is cloned, but index and lastChanged are only refreshed when validity or
            // position changed.
            val newModel = it.cloneNewModel()
            val isChanged = it.isValid != isValid || it.index != index

            newModel.isValid = isValid
            isValidData = isValidData && isValid
            if(isChanged) {
                newModel.index = index
                newModel.lastChanged = Date().time
            }

            ds.add(newModel)
        }

        // The validated clones become the current list, and the totals are recomputed from them.
        updateTimesheet(ds)
        workingSubject.onNext(ds)

        return isValidData
    }

    /**
     * Returns false and shows the discard dialog when there are unsaved edits, so the caller must
     * not close in that case.
     */
    fun canClose():Boolean{
        if(isEditing)
            discardDialog?.show()
        return !isEditing
    }
}
