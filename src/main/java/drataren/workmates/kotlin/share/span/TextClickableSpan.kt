/*
 * A clickable span that draws text in a given color and typeface, without underline, and passes
 * clicks to an optional action.
 */
package drataren.workmates.kotlin.share.span

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import drataren.android.framework.function.IAction1

class TextClickableSpan(
    private val color: Int,
    private val typeface: Typeface,
    private val clickAction: IAction1<in View>?
) :
    ClickableSpan() {
    override fun onClick(widget: View) {
        if (clickAction != null)
            clickAction.call(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        // The base styling runs first, so the calls below override its underline and link color.
        super.updateDrawState(ds)
        ds.setUnderlineText(false)
        ds.setTypeface(typeface)
        ds.setColor(color)
    }
}
