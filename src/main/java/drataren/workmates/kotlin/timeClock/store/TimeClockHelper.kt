/*
 * Serves the time clock screens from one object. Its obs methods ask StoreFactory for the
 * TimeClockStore and turn its state stream into views of timesheets, periods, settings and
 * summaries, and they return null when the store or its stream is absent. The combineLatest
 * variants emit only after both the state and the caller's stream have emitted, then again
 * whenever either one changes. Location goes through registerLocationService, then
 * requestGeoLocation, then showRequestGeoLocation, then PermissionManager, and ends with one
 * fused-provider fix. Other helpers build period ids and clock-out times, and map server error
 * codes to snackbar messages.
 */
package drataren.workmates.kotlin.timeClock.store

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.view.ContextThemeWrapper

import androidx.core.app.ActivityCompat

import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import java.util.Date

import drataren.android.common.infrastructure.lifeCycle.ActivityBase
import drataren.android.common.permission.PermissionManager
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.LogHelper
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.timeClock.model.ClockPeriodItem
import drataren.workmates.kotlin.timeClock.model.ClockPeriodUIModel
import drataren.workmates.kotlin.timeClock.model.ClockSettingModel
import drataren.workmates.kotlin.timeClock.model.LocationModel
import drataren.workmates.kotlin.timeClock.model.PeriodSummaryItem
import drataren.workmates.kotlin.timeClock.model.TimesheetItem
import drataren.workmates.kotlin.timeClock.model.TimesheetType
import drataren.workmates.shared.ui.SnackBarMessage

object TimeClockHelper {
    /**
     * Calls action with false for any activity that isn't an ActivityBase, and with true at once
     * when fine location is already granted. Otherwise it requests the permission through
     * PermissionManager and reports the grant result, or reports false and logs the error when the
     * request stream fails.
     */
    private fun requestGeoLocation(activity: Activity?, action: IAction1<in Boolean>) {
        if (activity !is ActivityBase) {
            action.call(false)
            return
        }
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            action.call(true)
            return
        }
        // Puts the app name into the placeholder of the localized prompt.
        val message = String.format(
            activity.getString(R.string.Allow_app_to_access_your_location_while_using_the_app),
            activity.getString(R.string.app_name)
        )
        showRequestGeoLocation(activity, message) {
            PermissionManager.runRequestPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe({ aBoolean -> action.call(aBoolean) }, { throwable ->
                    action.call(false)
                    LogHelper.error(throwable)
                })
        }
    }

    /**
     * Shows the themed dialog only when the platform says a rationale should be shown. In that
     * case the action runs only when the OK button is pressed; in every other case it runs at
     * once.
     */
    private fun showRequestGeoLocation(activity: Activity, message: String?, action: IAction0) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            val builder = AlertDialog.Builder(ContextThemeWrapper(activity, R.style.AlertDialogTheme))
            builder.setMessage(message)
                .setPositiveButton(activity.getString(R.string.ok)) { dialog, which -> action.call() }
            builder.show()
        } else {
            action.call()
        }
    }

    /**
     * Each state emission becomes a new list of the timesheet's entry values for the given period
     * and type. The list is empty when there is no timesheet, and it is sorted newest date first
     * because the comparator passes y before x.
     */
    fun obsTimesheet(periodId: String?, type: TimesheetType?): Observable<Collection<TimesheetItem>>? {
        val store = StoreFactory.getStore(TimeClockStore::class.java) ?: return null
        val observable = store.obsState() ?: return null
        return observable
            .map { state: TimeClockState? ->
                val result = ArrayList<TimesheetItem>()
                val timesheet = state!!.getTimesheet(periodId, type)
                if (timesheet != null) {
                    for (entry in timesheet.entries) {
                        result.add(entry.value)
                    }
                }
                result.sortWith { x, y -> DateHelper.compare(y!!.date, x!!.date) }
                result
            }
    }

    fun obsSettings(): Observable<ClockSettingModel>? {
        val store = StoreFactory.getStore(TimeClockStore::class.java) ?: return null
        val observable = store.obsState() ?: return null
        // Re-emits the settings model from every state emission.
        return observable.map { obj: TimeClockState? -> obj!!.settingModel }
    }

    fun obsPeriods(): Observable<Collection<ClockPeriodItem>>? {
        val store = StoreFactory.getStore(TimeClockStore::class.java) ?: return null
        val observable = store.obsState() ?: return null
        return observable.map { state: TimeClockState? -> state!!.periods }
    }

    fun obsTimesheetDetail(id: String?): Observable<TimesheetItem>? {
        val store = StoreFactory.getStore(TimeClockStore::class.java) ?: return null
        val observable = store.obsState() ?: return null
        // Falls back to an empty TimesheetItem when the id is not found, so each state emission
        // still produces an item.
        return observable.map { state: TimeClockState? ->
            state!!.getTimesheetById(id) ?: TimesheetItem()
        }
    }

    /**
     * An unknown period id yields an empty PeriodSummaryItem rather than null.
     */
    fun obsSummaryPeriod(obsPeriod: Observable<String>): Observable<PeriodSummaryItem>? {
        val store = StoreFactory.getStore(TimeClockStore::class.java) ?: return null
        return Observable.combineLatest(
            store.obsState(),
            obsPeriod,
            BiFunction<TimeClockState, String, PeriodSummaryItem> { state, periodId ->
                state.summaryPeriodMap[periodId] ?: PeriodSummaryItem()
            }
        )
    }

    /**
     * An empty filter keeps every period. Any other filter keeps only the periods whose periodName
     * matches it through StringHelper.contains. Fresh ClockPeriodUIModel wrappers are built on
     * each emission.
     */
    fun obsPeriods(obsFilter: Observable<String>): Observable<Collection<ClockPeriodUIModel>>? {
        val store = StoreFactory.getStore(TimeClockStore::class.java) ?: return null
        return Observable.combineLatest(
            store.obsState(),
            obsFilter,
            BiFunction<TimeClockState, String, Collection<ClockPeriodUIModel>> { state, filter ->
                val hasFilter = filter.isNotEmpty()
                val models: MutableList<ClockPeriodUIModel> = ArrayList()
                for (periodItem in state.periods) {
                    val model = ClockPeriodUIModel(periodItem!!)
                    if (hasFilter) {
                        if (StringHelper.contains(model.periodName, filter)) {
                            models.add(model)
                        }
                        // Skipping the unconditional add below keeps a matching period from being
                        // added twice.
                        continue
                    }
                    models.add(model)
                }
                models
            }
        )
    }

    /**
     * An exact, case-sensitive match on the error code; a null code gives false.
     */
    fun periodIsLocked(code: String?): Boolean {
        return code == "ThePeriodIsLocked"
    }

    fun locationServiceDisabled(code: String?): Boolean {
        return code == "LocationServiceDisabled"
    }

    /**
     * Joins the period start in epoch milliseconds and the policy id with an underscore. For
     * example, a start of 1000 with policy "P1" gives "1000_P1". A period with an empty policy id
     * gets an empty id.
     */
    fun generatePeriodId(item: ClockPeriodItem): String {
        return if (item.policyId.isEmpty())
            ""
        else
            String.format("%s_%s", item.periodStart.time.toString(), item.policyId)
    }

    fun getPeriodDateString(from: Date, to: Date): String {
        return DateHelper.shortDateString(from) + " - " + DateHelper.shortDateString(to)
    }

    /**
     * Converts both hours to minutes, applies the minute rule, and converts the result back to
     * hours. The result is 0.0 when that conversion yields null.
     */
    fun calculateClockOutHour(inHour: Double, missingHour: Double): Double {
        val inMinute = DateHelper.hourToMinute(inHour)
        val missingMinute = DateHelper.hourToMinute(missingHour)
        val clockOutMinute = calculateClockOutMinute(inMinute.toDouble(), missingMinute.toDouble())
        return DateHelper.minuteToHour(clockOutMinute) ?: 0.0
    }

    // Adds an hour when nothing is missing, capped at the last minute of the day.
    fun calculateClockOutMinute(inMinute: Double, missingMinute: Double): Double {
        var result = missingMinute + inMinute
        // For finite input this is true only when missingMinute is 0. For example, 540 plus 0
        // becomes 600, which is 10:00. By contrast, 1400 plus 120 gives 1520, and the cap below
        // turns that into 1439, which is 23:59.
        if (inMinute == result) {
            result += 60.0
        }
        if (result > 1439.0) {
            result = 1439.0
        }
        return result
    }

    /**
     * Reports null when fine location is still not granted after the request. Otherwise it asks
     * once for a high-accuracy current location and reports its latitude and longitude. It also
     * reports null when the task fails or completes without a location.
     */
    fun registerLocationService(activity: Activity, action: IAction1<in LocationModel?>) {
        requestGeoLocation(activity, IAction1<Boolean> {
            // The permission is checked again here rather than taken from the Boolean passed to
            // this callback.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                action.call(null)
            else {
                val cts = CancellationTokenSource()
                val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity)
                val currentLocationTask = fusedLocationProviderClient.getCurrentLocation(
                    LocationRequest.PRIORITY_HIGH_ACCURACY,
                    cts.token
                )
                currentLocationTask.addOnCompleteListener { task: Task<Location> ->
                    if (task.isSuccessful && task.result != null) {
                        val location = task.result
                        val locationModel = LocationModel()
                        locationModel.latitude = location.latitude
                        locationModel.longitude = location.longitude
                        action.call(locationModel)
                    } else {
                        action.call(null)
                    }
                    // Cancels the token source once the task has completed, whichever way it
                    // ended.
                    cts.cancel()
                }
            }
        })
    }

    /**
     * A null error shows nothing. Each known code shows its localized message through
     * SnackBarMessage.showError. isOverlap matters only for OverlappedExistingPeriod, where it
     * picks the existing-records message over the clocked-hours one.
     */
    fun showTimeClockError(context: Context, error: String?, isOverlap: Boolean = false) {
        if (error == null) return
        val message: String?
        message = when (error) {
            "ThePeriodHasAlreadyBeenClocked" -> context.getString(R.string.You_have_already_clocked_hours_for_this_timeframe)
            "ThePeriodIsLocked" -> context.getString(R.string.The_pay_period_has_been_locked)
            "ClockOutMustBeGreaterThanOrEqualToClockIn" -> context.getString(R.string.Clock_out_must_be_greater_than_or_equal_to_Clock_in)
            "OutOfGeoLocationRadius" -> context.getString(R.string.You_need_to_be_within_geolocation)
            "InvalidIP" -> context.getString(R.string.You_need_to_be_within_the_specified_IP)
            "OverlappedClockedHours" -> context.getString(R.string.Clocked_hours_should_not_overlap_each_other)
            "OverlappedExistingPeriod" -> if (isOverlap) context.getString(R.string.Cannot_log_time_with_overlapping_existing_records) else context.getString(
                R.string.Clocked_hours_should_not_overlap_each_other
            )
            "BeforeStartDate" -> context.getString(R.string.You_are_not_allowed_to_log_time_before_the_Start_Date)
            else -> {
                // An unknown code shows the generic error and returns early, so showError below
                // never runs without a message.
                SnackBarMessage.showGenericError()
                return
            }
        }
        SnackBarMessage.showError(message)
    }
}
