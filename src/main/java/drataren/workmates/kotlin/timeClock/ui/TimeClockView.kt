/*
 * A clock-in/clock-out button with a dial that turns while clocked in. Clicks post a clock-in or
 * clock-out request, with a location when geological restrictions are on, and the returned
 * ClockSettingModel goes back through setClockModel to set the state. setClockModel calls clockIn
 * when there is a clock-in with no clock-out, and clockOut otherwise. A non-null timer marks the
 * view as clocked in: it picks the request URL and guards clockIn and clockOut. isProgress blocks
 * further clicks while a request or location lookup is pending.
 */
package drataren.workmates.kotlin.timeClock.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextView
import drataren.android.common.infrastructure.lifeCycle.ApplicationState
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IAction2
import drataren.android.framework.helper.JsonHelper
import drataren.android.framework.helper.ThreadHelper
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.timeClock.action.SyncClockSettingAction
import drataren.workmates.kotlin.timeClock.action.UpdateClockSettingAction
import drataren.workmates.kotlin.timeClock.model.ClockErrorModel
import drataren.workmates.kotlin.timeClock.model.ClockSettingModel
import drataren.workmates.kotlin.timeClock.model.LocationModel
import drataren.workmates.kotlin.timeClock.store.TimeClockHelper
import drataren.workmates.shared.ui.ReverseInterpolator
import drataren.workmates.shared.ui.view.ClockImageView
import drataren.workmates.shared.utilities.NetworkMessageHelper
import drataren.workmates.shared.utilities.UIHelper
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class TimeClockView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    // The layout has to be inflated before the views below are looked up
    init {
        LayoutInflater.from(context).inflate(R.layout.view_time_clock, this)
    }

    private val imgClockView = findViewById<ClockImageView>(R.id.imgClockView)
    private val txtClockTime = findViewById<TextView>(R.id.txtClockTime)
    private val progressView = findViewById<View>(R.id.progressView)
    private val clockView = findViewById<View>(R.id.clockView)
    private val txtLock = findViewById<TextView>(R.id.txtLock)
    private val txtTime = findViewById<TextView>(R.id.txtTime)
    /**
     * Epoch milliseconds of the last clock-in. While it is null the elapsed-time text is not
     * refreshed.
     */
    private var startTime: Long? = null
    private var isStart = false
    /**
     * Dial rotation in degrees, kept between 0 and 360 by the timer tick.
     */
    private var angle = 0f
    private var timer: Timer? = null
    private var clockModel: ClockSettingModel? = null
    /**
     * True from the moment a request starts until its reply or a failed location lookup ends it.
     */
    private var isProgress = false

    init {
        clockView.setOnClickListener {
            // A click does nothing until a model has been set, while a request is pending, or when
            // the current period is locked.
            if (clockModel == null || isProgress || clockModel!!.isCurrentPeriodLocked) return@setOnClickListener

            if (NetworkMessageHelper.isShowOffline()) return@setOnClickListener

            // With restrictions on, the request is sent from the location callback rather than
            // here.
            if (clockModel!!.isGeologicalRestrictionsEnabled)
                requestLocationService()
            else clock(null, null)

        }

        // The button stays disabled until setClockModel enables it for an unlocked period.
        ShareHelper.enableView(clockView, false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A timer cancelled on detach is replaced, so the dial keeps turning while clocked in.
        if (timer != null) {
            timer!!.cancel()
            startTimer()
        }
    }

    override fun onDetachedFromWindow() {
        // The cancelled timer is kept, so the view still counts as clocked in until it is attached again.
        timer?.cancel()
        super.onDetachedFromWindow()
    }

    private fun clockIn() {
        // An open clock-in may be reported by several setClockModel calls in a row. This guard
        // stops a second timer and a repeated flip animation.
        if (timer != null) return
        updateClockView(true)
        txtTime.setTextColor(ShareHelper.getColor(context, R.color.time_clock_color))
        startTimer()
    }

    private fun startTimer() {
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                ThreadHelper.runMain {
                    // Ticks queued before isStart is set, or after it is cleared, are dropped.
                    if (!isStart) return@runMain
                    angle++
                    updateClockText()
                    imgClockView.setAngle(angle)
                    // The dial advances one degree every 32 ms, so a full turn takes 360 × 32 =
                    // 11520 ms, about 11.5 s. At 360 the image is drawn first and the angle then
                    // wraps to 0.
                    if (angle >= 360) angle = 0f
                }
            }
        }, 0, 32)
    }

    private fun clockOut() {
        // When already clocked out this returns early, so the text, colour and animation are left
        // as they are.
        if (timer == null) return
        timer!!.cancel()
        timer = null
        angle = 0f
        txtTime.text = ShareHelper.getHourString(0)
        imgClockView.setAngle(0f)
        updateClockView(false)
        txtTime.setTextColor(ShareHelper.getColor(context, R.color.text_second_color))
    }

    private fun updateClockText() {
        if (startTime == null) return

        // Elapsed time is now minus startTime, converted from milliseconds to minutes. For
        // example, 5,400,000 ms gives 90.
        txtTime.text = ShareHelper.getHourString(DateHelper.millisecondToMinute(Date().time - startTime!!))
    }

    private fun requestLocationService() {
        TimeClockHelper.registerLocationService(ApplicationState.getCurrentActivity()!!, IAction1 {
            // No location means no request is sent; the spinner is hidden and the click is
            // dropped.
            val locationModel = it ?: return@IAction1 showProgress(false)

            clock(locationModel.latitude, locationModel.longitude)
        })
    }

    private fun showProgress(value: Boolean) {
        isProgress = value
        UIHelper.setVisibility(txtLock, !value)
        UIHelper.setVisibility(progressView, value)
    }

    private fun updateClockView(value: Boolean) {
        // The flip has two stages. The animation plays forward, then on its end the background and
        // label are swapped and the same animation replays through ReverseInterpolator.
        val animation = AnimationUtils.loadAnimation(context, R.anim.action_main_button_anim)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                val animation2 = AnimationUtils.loadAnimation(context, R.anim.action_main_button_anim)
                // isStart is read when the first stage ends, after it was set below, so it shows
                // the new state.
                val id = if (isStart) R.drawable.bg_time_clock_out else R.drawable.bg_time_clock_in
                txtLock.text = context.getString(if (isStart) R.string.Clock_n_Out else R.string.Clock_n_In)
                animation2.interpolator = ReverseInterpolator()
                clockView.setBackgroundResource(id)
                clockView.startAnimation(animation2)
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        clockView.startAnimation(animation)
        // This is set right after the animation starts, before onAnimationEnd runs.
        isStart = value
    }

    fun setClockModel(model: ClockSettingModel) {
        clockModel = model

        // startTime is taken even when the model shows a clock-out, but only the running timer
        // displays it.
        startTime = clockModel!!.lastClockedIn?.time

        ShareHelper.enableView(clockView, !model.isCurrentPeriodLocked)

        txtClockTime.text = ShareHelper.getHourString(model.todayLoggedMinutes.toInt(), true)

        // Clocked in means the model has a clock-in and no clock-out.
        if (model.lastClockedIn != null && model.lastClockedOut == null)
            clockIn()
        else clockOut()
    }

    private fun clock(latitude: Double?, longitude: Double?) {
        showProgress(true)
        // A running timer means the user is clocked in, so the click sends a clock-out.
        val url = if (timer == null) UrlHelper.clockInUrl() else UrlHelper.clockOutUrl()

        val model = LocationModel()
        model.latitude = latitude
        model.longitude = longitude
        ShareHelper.executePost(url, JsonHelper.serialize(model), ClockSettingModel::class.java, ClockErrorModel::class.java, IAction2<ClockSettingModel?, ClockErrorModel?> { settingModel, errorModel ->
            when {
                // A location-disabled error asks for location again with the spinner still on. A
                // location then triggers a fresh request, and none hides the spinner.
                TimeClockHelper.locationServiceDisabled(errorModel?.error) -> requestLocationService()
                else -> {
                    showProgress(false)

                    when {
                        settingModel != null -> {
                            setClockModel(settingModel)
                            UpdateClockSettingAction(settingModel).start()
                        }

                        // An error can still carry current settings; these are applied and stored
                        // just as a successful reply is.
                        errorModel?.settings != null -> {
                            setClockModel(errorModel.settings!!)
                            UpdateClockSettingAction(errorModel.settings!!).start()
                        }

                        else -> {
                            // A locked-period error first starts a settings sync, then the error
                            // is shown.
                            if (TimeClockHelper.periodIsLocked(errorModel?.error))
                                SyncClockSettingAction().start()
                            TimeClockHelper.showTimeClockError(context, errorModel?.error)
                        }
                    }
                }
            }
        })

    }
}
