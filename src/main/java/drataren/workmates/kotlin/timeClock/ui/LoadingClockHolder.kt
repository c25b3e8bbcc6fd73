/*
 * A placeholder list row shown while clock data loads. Its two TimesheetViewHolders are put into
 * their loading state once, at construction, and are never given data here. toggleLoading only
 * starts or stops the animation of the two surrounding LoadingLayouts.
 */
package drataren.workmates.kotlin.timeClock.ui

import android.view.View
import drataren.workmates.R
import drataren.workmates.kotlin.share.holder.LoadingHolder
import drataren.workmates.shared.ui.view.LoadingLayout

class LoadingClockHolder(view: View) : LoadingHolder(view) {

    private val firstView: LoadingLayout
    private val secondView: LoadingLayout

    private var firstHolder: TimesheetViewHolder
    private var secondHolder: TimesheetViewHolder

    init {
        firstView = view.findViewById(R.id.firstView)
        secondView = view.findViewById(R.id.secondView)

        firstHolder = TimesheetViewHolder(view.findViewById(R.id.clockFirstView))
        secondHolder = TimesheetViewHolder(view.findViewById(R.id.clockSecondView))

        firstHolder.showLoading()
        secondHolder.showLoading()
    }

    override fun toggleLoading(value: Boolean) {
        firstView.toggleAnimation(value)
        secondView.toggleAnimation(value)
    }
}
