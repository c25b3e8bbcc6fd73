/*
 * Lets the user submit a manual clock-in and clock-out for today, and shows the minutes already
 * logged. Submitting does nothing until setClockModel supplies a ClockSettingModel. A click then
 * captures the chosen hours as minutes and, when geological restrictions are enabled, fetches a
 * location first; clock posts the request. A successful response is fed back through setClockModel
 * and passed to UpdateClockSettingAction. An error retries the location request, syncs settings
 * for a locked period, or shows the error. isProgress blocks further clicks while a request is
 * running.
 */
package drataren.workmates.kotlin.timeClock.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import drataren.android.common.infrastructure.lifeCycle.ApplicationState
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IAction2
import drataren.android.framework.helper.JsonHelper
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.timeClock.action.SyncClockSettingAction
import drataren.workmates.kotlin.timeClock.action.UpdateClockSettingAction
import drataren.workmates.kotlin.timeClock.model.ClockErrorModel
import drataren.workmates.kotlin.timeClock.model.ClockSettingModel
import drataren.workmates.kotlin.timeClock.model.LocationModel
import drataren.workmates.kotlin.timeClock.model.ManualClockModel
import drataren.workmates.kotlin.timeClock.store.TimeClockHelper
import drataren.workmates.shared.utilities.NetworkMessageHelper
import drataren.workmates.shared.utilities.UIHelper

class InputTimeClockView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : FrameLayout(context, attrs) {
    internal val clockInOutView: ClockInOutView
    private val progressView: View
    private val txtSubmit: TextView
    private val txtTime: TextView
    private var isProgress = false
    private var clockModel: ClockSettingModel? = null

    /**
     * Captured when submit is clicked, so clock posts the values chosen at that moment even when
     * it runs later, after the location callback.
     */
    internal var saveStartMinute = 0
    internal var saveEndMinute = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.view_input_time_clock, this)

        clockInOutView = findViewById(R.id.clockInOutView)
        progressView = findViewById(R.id.progressView)
        txtSubmit = findViewById(R.id.txtSubmit)
        txtTime = findViewById(R.id.txtTime)

        // Starts at zero minutes, with submit disabled until setClockModel runs.
        txtTime.text = ShareHelper.getHourString(minute = 0, showText = true)
        ShareHelper.enableView(txtSubmit, false)

        txtSubmit.setOnClickListener {
            val model = clockModel
            // Ignored before any model is set, while a request is running, or while the current
            // period is locked.
            if (model == null || isProgress || model.isCurrentPeriodLocked) return@setOnClickListener
            if (NetworkMessageHelper.isShowOffline()) return@setOnClickListener

            ShareHelper.click(it, object : IAction0 {
                override fun call() {
                    showProgress(true)
                    saveStartMinute = DateHelper.hourToMinute(clockInOutView.clockInHour)
                    saveEndMinute = DateHelper.hourToMinute(clockInOutView.clockOutHour)

                    if (!model.isGeologicalRestrictionsEnabled) {
                        clock(latitude = null, longitude = null)
                    } else {
                        requestLocationService()
                    }
                }
            })
        }
    }

    /**
     * A null location ends the attempt by hiding the progress. Otherwise clock is called with the
     * coordinates, and progress stays visible until the post completes.
     */
    internal fun requestLocationService() {
        TimeClockHelper.registerLocationService(ApplicationState.getCurrentActivity()!!, object : IAction1<LocationModel?> {
            override fun call(item: LocationModel?) {
                if (item == null) {
                    showProgress(false)
                } else {
                    clock(item.latitude, item.longitude)
                }
            }

        })
    }

    /**
     * Shows the progress view and hides submit, or the reverse. isProgress mirrors this state so
     * the click listener can reject clicks during a request.
     */
    internal fun showProgress(value: Boolean) {
        isProgress = value
        UIHelper.setVisibility(progressView, value)
        ShareHelper.invisibleView(txtSubmit, !value)
    }

    internal fun clock(latitude: Double?, longitude: Double?) {
        val manualClock = ManualClockModel()
        manualClock.latitude = latitude
        manualClock.longitude = longitude
        manualClock.startMinute = saveStartMinute
        manualClock.endMinute = saveEndMinute

        ShareHelper.executePost(UrlHelper.manualClockUrl(),
                JsonHelper.serialize(manualClock), ClockSettingModel::class.java, ClockErrorModel::class.java,
                object : IAction2<ClockSettingModel?, ClockErrorModel?> {
                    override fun call(item: ClockSettingModel?, subItem: ClockErrorModel?) {
                        // When the error reports the location service as disabled, progress stays
                        // on and the location request runs again, which leads back into clock once
                        // a location arrives.
                        if (TimeClockHelper.locationServiceDisabled(subItem?.error)) {
                            requestLocationService()
                        } else {
                            showProgress(false)

                            if (item != null) {
                                setClockModel(item)
                                UpdateClockSettingAction(item).start()
                            } else {
                                // For a locked period, the clock settings are re-synced, and the
                                // error is still shown afterwards.
                                if (TimeClockHelper.periodIsLocked(subItem?.error)) {
                                    SyncClockSettingAction().start()
                                }

                                TimeClockHelper.showTimeClockError(context, subItem?.error)
                            }
                        }
                    }
                })
    }

    /**
     * Enables submit and hour editing only for an unlocked period. Called at startup and again
     * with each successful post response.
     */
    fun setClockModel(model: ClockSettingModel) {
        clockModel = model

        ShareHelper.enableView(txtSubmit, !model.isCurrentPeriodLocked)

        // The clock-in hour comes from lastClockedOut, with 8.0 passed to getTotalHourOfDay. The
        // clock-out hour is computed from that value plus missingMinutes converted to hours,
        // falling back to 0.0 when the conversion returns null.
        val clockInTime = DateHelper.getTotalHourOfDay(model.lastClockedOut, 8.0)
        val totalHour = TimeClockHelper.calculateClockOutHour(clockInTime, DateHelper.minuteToHour(model.missingMinutes)
                ?: 0.0)
        clockInOutView.setClockInTime(clockInTime)
        clockInOutView.setClockOutTime(totalHour)
        clockInOutView.allowUpdate(!model.isCurrentPeriodLocked)

        txtTime.text = ShareHelper.getHourString(minute = model.todayLoggedMinutes.toInt(), showText = true)
    }

}
