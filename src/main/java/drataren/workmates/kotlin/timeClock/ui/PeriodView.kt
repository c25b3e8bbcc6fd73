/*
 * A labelled time total for a period. The label text, its colour and the icon come from the
 * PeriodView XML attributes. showLoading puts the inner TaskTimeView and the LoadingLayout into
 * their loading state. setTime ends that state and shows the given minutes converted to hours.
 */
package drataren.workmates.kotlin.timeClock.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.shared.ui.view.LoadingLayout
import drataren.workmates.task.taskDetail.ui.TaskTimeView

class PeriodView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : FrameLayout(context, attrs) {
    private val loadingLayout: LoadingLayout
    private val timeView: TaskTimeView
    private val txtText: TextView
    private val imgIcon: ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_period, this)

        loadingLayout = findViewById(R.id.loadingLayout)
        timeView = findViewById(R.id.timeView)
        txtText = findViewById(R.id.txtText)
        imgIcon = findViewById(R.id.imgIcon)

        // With no attributes, as when the view is created in code, the layout's defaults remain.
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.PeriodView)
            val txtColor = typedArray.getColor(R.styleable.PeriodView_att_text_color, 0)
            val drawable = typedArray.getResourceId(R.styleable.PeriodView_att_icon, 0)
            txtText.text = typedArray.getString(R.styleable.PeriodView_att_text)
            // Zero means "not set" for both the colour and the resource id. A fully transparent
            // colour, whose ARGB value is 0, is therefore ignored rather than applied.
            if (txtColor != 0) {
                this.txtText.setTextColor(txtColor)
            }
            if (drawable != 0) {
                imgIcon.setImageResource(drawable)
            }

            // A TypedArray must be recycled once its values are read, so nothing may read from it
            // after this line.
            typedArray.recycle()
        }
    }

    private fun hideLoading() {
        timeView.hideLoading()
        loadingLayout.toggleAnimation(false)
    }

    fun showLoading() {
        timeView.showLoading()
        loadingLayout.toggleAnimation(true)
    }

    /**
     * Ends the loading state first, so the bound time replaces the placeholder.
     */
    fun setTime(minute: Double) {
        hideLoading()
        timeView.bindData(DateHelper.minuteToHour(minute), false)
    }
}
