/*
 * Behaves like FinishActivityAction: calling it finishes the held activity.
 */
package drataren.workmates.kotlin.feed.ui

import androidx.fragment.app.FragmentActivity
import drataren.android.framework.function.IAction0

internal class FinishActivitySecondAction(private val activity: FragmentActivity) : IAction0 {
    override fun call() {
        activity.finish()
    }

}
