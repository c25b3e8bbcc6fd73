/*
 * Drives a three-row loading placeholder for the feed. It looks up a LoadingLayout inside each row
 * and starts or stops all of their animations together.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.View

import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.holder.LoadingHolder
import drataren.workmates.shared.ui.view.LoadingLayout

class LoadingFeedHolder(view: View) : LoadingHolder(view) {

    private val firstView = view.findViewById<View>(R.id.firstView)
    private val thirdView = view.findViewById<View>(R.id.thirdView)
    private val secondView = view.findViewById<View>(R.id.secondView)

    /**
     * These are nullable because each row's loadingView lookup may return null; the calls below
     * skip any that is missing.
     */
    private var loading1: LoadingLayout?
    private var loading3: LoadingLayout?
    private var loading2: LoadingLayout?

    init {
        loading1 = firstView.findViewById(R.id.loadingView)
        loading3 = thirdView.findViewById(R.id.loadingView)
        loading2 = secondView.findViewById(R.id.loadingView)
    }

    /**
     * On the first load only the first row stays visible; the second and third rows are hidden.
     */
    override fun showFirstLoading() {
        ShareHelper.visibleView(thirdView, false)
        ShareHelper.visibleView(secondView, false)
    }

    override fun toggleLoading(value: Boolean) {
        // Each present layout receives the same flag, so all rows animate or stop together.
        loading1?.toggleAnimation(value)
        loading2?.toggleAnimation(value)
        loading3?.toggleAnimation(value)
    }

}
