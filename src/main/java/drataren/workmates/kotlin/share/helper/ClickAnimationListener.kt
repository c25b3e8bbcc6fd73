/*
 * Runs the given action once a click animation ends; the start and repeat callbacks do nothing.
 */
package drataren.workmates.kotlin.share.helper

import android.view.animation.Animation

import drataren.android.framework.function.IAction0

class ClickAnimationListener(private val clickAnim: Animation,private val action: IAction0) :
    Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationEnd(animation: Animation) {
        // The listener is cleared first so a reused animation does not call the action again.
        clickAnim.setAnimationListener(null)
        action.call()
    }
    override fun onAnimationRepeat(animation: Animation) {}
}
