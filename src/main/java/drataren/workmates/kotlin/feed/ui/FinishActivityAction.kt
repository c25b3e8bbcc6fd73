/*
 * A no-argument callback that finishes the held activity when called.
 */
package drataren.workmates.kotlin.feed.ui

import androidx.fragment.app.FragmentActivity
import drataren.android.framework.function.IAction0

internal class FinishActivityAction(private val activity: FragmentActivity) : IAction0 {
    override fun call() {
        activity.finish()
    }

}
