/*
 * Drives the shimmer animation of a three-row wallet transaction placeholder. toggleLoading starts
 * or stops the animation on each of the firstView, secondView and thirdView rows that is a
 * LoadingLayout; the others are left alone.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.View
import drataren.workmates.R
import drataren.workmates.kotlin.share.holder.LoadingHolder
import drataren.workmates.shared.ui.view.LoadingLayout

class LoadingWalletTransHolder(view: View) : LoadingHolder(view)
{
    private val firstView = view.findViewById<View>(R.id.firstView)
    private val secondView = view.findViewById<View>(R.id.secondView)
    private val thirdView = view.findViewById<View>(R.id.thirdView)

    override fun toggleLoading(value: Boolean)
    {
        // The type check smart-casts the read-only property, so rows from a layout without
        // LoadingLayout are skipped instead of failing.
        if (firstView is LoadingLayout)
           firstView.toggleAnimation(value);

        if (thirdView is LoadingLayout)
            thirdView.toggleAnimation(value);

        if (secondView is LoadingLayout)
            secondView.toggleAnimation(value);
    }
}
