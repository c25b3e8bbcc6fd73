/*
 * Compound view that pairs a title with a TaskTimeView, inflated from view_balance_booking. The
 * title is read once from the att_text attribute at construction. setTime passes the hours and the
 * byDay flag to the time view for display.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import drataren.workmates.R
import drataren.workmates.task.taskDetail.ui.TaskTimeView

class BalanceBookingView(context: Context, attrs: AttributeSet? = null)
    : FrameLayout(context, attrs) {

    private val txtTitle: TextView
    private val timeView: TaskTimeView


    init {
        LayoutInflater.from(context).inflate(R.layout.view_balance_booking, this)
        txtTitle = findViewById(R.id.txtTitle)
        timeView = findViewById(R.id.timeView)

        // When the view is built in code without attrs, the title is not set here.
        attrs?.let {
            val array = context.obtainStyledAttributes(it, R.styleable.BalanceBookingView)
            txtTitle.text = array.getString(R.styleable.BalanceBookingView_att_text)
            array.recycle()
        }
    }

    fun setTime(hour: Double?, byDay: Boolean){
        timeView.bindData(hour, byDay)
    }

}
