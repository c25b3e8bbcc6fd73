/*
 * Shows a clock-in and clock-out time as tappable labels and stores each as a fractional hour, for
 * example 9.5 for 9:30. Tapping a label opens CustomizeHourDialog preset to that time. Applying a
 * value updates the label, raises clock-out to clock-in if it fell earlier, and then calls the
 * edit action. allowUpdate controls whether tapping opens the dialog, and validate swaps both
 * backgrounds for an error border. showLoading blanks both times, so the next setter call redraws
 * them even when the hour is unchanged.
 */
package drataren.workmates.kotlin.timeClock.ui

import android.content.Context
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import kotlin.math.roundToInt

import drataren.android.framework.function.IAction0
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.timeOff.ui.CustomizeHourDialog

class ClockInOutView : FrameLayout {
    private var editAction: IAction0? = null
    var clockInHour = 0.0
        private set
    var clockOutHour = 0.0
        private set
    private var isClockIn = false
    private var allowUpdate = true
    private val txtClockOut: TextView
    private val txtClockIn: TextView
    private val txtOut: TextView
    private val txtIn: TextView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_clock_in_out_view, this)
        txtClockOut = view.findViewById(R.id.txtClockOut)
        txtClockIn = view.findViewById(R.id.txtClockIn)
        txtOut = view.findViewById(R.id.txtOut)
        txtIn = view.findViewById(R.id.txtIn)

        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.ClockInOutView)
            // A default of 0 means the layout's own colour is kept when the attribute is absent; a
            // colour value that is exactly 0 is ignored the same way.
            val color = array.getColor(R.styleable.ClockInOutView_att_text_color, 0)
            if (color != 0) {
                txtIn.setTextColor(color)
                txtOut.setTextColor(color)
            }
            // The styled attribute array must be recycled once the colour has been read.
            array.recycle()
        }

        txtClockIn.setOnClickListener {
            showHourDialog(true)
        }

        txtClockOut.setOnClickListener {
            showHourDialog(false)
        }
    }

    private fun showHourDialog(isClockIn: Boolean) {
        if(!allowUpdate) {
            return
        }
        val dialog = CustomizeHourDialog(context, DateFormat.is24HourFormat(context), false)
        val v = if (isClockIn)
            this.clockInHour
        else
            this.clockOutHour

        // Takes the minutes past the hour; for example, 9.75 h gives 585 % 60 = 45.
        val minutes = (v * 60 % 60).roundToInt()
        if(isClockIn) {
            dialog.setTime(-1.0, 24.0, this.clockInHour.toInt(), minutes)
        }
        else {
            // For clock-out the dialog receives the current clock-in hour where clock-in passes
            // -1.0.
            dialog.setTime(this.clockInHour, 24.0, this.clockOutHour.toInt(), minutes)
        }

        dialog.setApplyHourAction { hour ->
            if (isClockIn) {
                this.setClockInTime(hour)
            } else {
                this.setClockOutTime(hour)
            }

            // Clock-out may not precede clock-in; for example, with in at 10.0 and out at 9.0, out
            // is set to 10.0.
            if(this.clockOutHour < this.clockInHour) {
                this.setClockOutTime(this.clockInHour)
            }

            editAction?.call();
        }
        this.isClockIn = isClockIn
        dialog.show()
    }

    private fun updateBackground(view: View, isValid: Boolean) {
        view.setBackgroundResource(if (isValid) R.drawable.bg_round_gray else R.drawable.bg_round_gray_border_error)
    }

    fun showLoading() {
        txtClockIn.text = null
        txtClockOut.text = null
        ShareHelper.setLoadingText(txtIn, 2)
        ShareHelper.setLoadingText(txtOut, 2)
    }

    fun setIndexTitle(index: Int) {
        // The same index fills the placeholder in both titles, so 2 gives the second clock-in and
        // clock-out labels.
        txtIn.text = String.format(context.getString(R.string.Clock_In_s), index.toString())
        txtOut.text = String.format(context.getString(R.string.Clock_Out_s), index.toString())
    }

    fun validate(isValid: Boolean) {
        updateBackground(txtClockIn, isValid)
        updateBackground(txtClockOut, isValid)
    }

    fun allowUpdate(value: Boolean) {
        allowUpdate = value
    }

    fun setClockInTime(hour: Double?) {
        // A null hour shows ShareHelper's text for no hour and stores 0.0, so later comparisons
        // treat it as midnight.
        if (hour == null){
            this.txtClockIn.text = ShareHelper.getHourFormat(null, DateFormat.is24HourFormat(context))
            this.clockInHour = 0.0
            return
        }
        // An unchanged hour returns before the text is reformatted, unless showLoading cleared the
        // label.
        if (this.clockInHour == hour && this.txtClockIn.length() > 0) return

        this.clockInHour = hour
        // The label is built from whole minutes; for example, 13.5 h becomes 810 minutes.
        val totalMinutes = (hour * 60).roundToInt()
        this.txtClockIn.text = ShareHelper.getHourOrdinalString(totalMinutes, DateFormat.is24HourFormat(context))
    }

    fun setClockOutTime(hour: Double?) {

        if (hour == null){
            this.txtClockOut.text = ShareHelper.getHourFormat(null, DateFormat.is24HourFormat(context))
            this.clockOutHour = 0.0
            return
        }

        // Uses the same skip rule as setClockInTime.
        if (this.clockOutHour == hour && this.txtClockOut.length() > 0) return
        this.clockOutHour = hour
        val totalMinutes = (hour * 60).roundToInt()
        this.txtClockOut.text = ShareHelper.getHourOrdinalString(totalMinutes, DateFormat.is24HourFormat(context))
    }

    fun setEditAction(action: IAction0) {
        editAction = action
    }
}
