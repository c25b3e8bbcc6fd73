/*
 * A header for one clock period, showing its date range and a lock or unlock icon. showLoading
 * starts the loading animation and fills the text with a loading placeholder. setPeriod clears the
 * text background, stops the animation, then writes the range. showDetails only toggles the detail
 * icon.
 */
package drataren.workmates.kotlin.timeClock.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.timeClock.model.ClockPeriodItem
import drataren.workmates.kotlin.timeClock.store.TimeClockHelper
import drataren.workmates.shared.ui.view.LoadingLayout

class PeriodHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : FrameLayout(context, attrs) {

    private val loadingLayout: LoadingLayout
    private val imgDetail: ImageView
    private val imgLock: ImageView
    private val txtText: TextView

    init{
        LayoutInflater.from(context).inflate(R.layout.view_period_header, this)

        loadingLayout = findViewById(R.id.loadingLayout)
        imgDetail = findViewById(R.id.imgDetail)
        imgLock = findViewById(R.id.imgLock)
        txtText = findViewById(R.id.txtText)
    }

    private fun hideLoading() {
        // The background is cleared here so that, after loading, only the real date text is
        // visible.
        txtText.background = null
        loadingLayout.toggleAnimation(false)
    }

    fun showLoading() {
        loadingLayout.toggleAnimation(true)
        ShareHelper.setLoadingText(txtText, 2)
    }

    fun showDetails(value: Boolean) {
        ShareHelper.visibleView(imgDetail, value)
    }

    fun setPeriod(period: ClockPeriodItem) {
        hideLoading()
        txtText.text = TimeClockHelper.getPeriodDateString(period.periodStart, period.periodEnd)
        // The icon follows the period's isLocked flag each time setPeriod is called.
        imgLock.setImageResource(if (period.isLocked) R.drawable.ic_lock else R.drawable.ic_unlock)
    }


}
