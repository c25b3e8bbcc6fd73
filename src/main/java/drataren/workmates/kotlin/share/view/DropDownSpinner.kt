/*
 * Reports the spinner's dropdown state through one Boolean callback. It sends true just before a
 * click is handled and false whenever the window regains focus.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatSpinner

import drataren.android.framework.function.IAction1

class DropDownSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatSpinner(context, attrs) {
    private var listener: IAction1<in Boolean>? = null

    override fun performClick(): Boolean {
        if (null != this.listener && null != this.listener)
            listener!!.call(true)

        return super.performClick()
    }

    /**
     * False is sent on every focus gain, whether or not a click sent true before it.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus && null != this.listener && null != this.listener) {
            listener!!.call(false)
        }
    }

    fun setSpinnerAction(action: IAction1<in Boolean>) {
        this.listener = action
    }
}
