/*
 * Clips a FrameLayout's drawing to a rectangle with 8dp rounded corners. The clip path is rebuilt
 * from the current width and height on every onDraw.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import drataren.workmates.shared.utilities.UIHelper

open class RoundRectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    // region PARAMS
    private val path = Path()
    private var radius = 0f
    // endregion

    // region INITIAL
    init {
        // ViewGroups skip onDraw by default; this turns it back on so the clip runs.
        setWillNotDraw(false)

        radius = UIHelper.convertDpToPx(resources, 8f).toFloat()
    }
    // endregion

    // region OVERRIDE METHODS
    override fun onDraw(canvas: Canvas) {
        if(radius > 0) {
            // Eight values, giving an x radius and a y radius for each of the four corners.
            val radii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
            path.reset()
            path.addRoundRect(RectF(0f, 0f, this.width.toFloat(), this.height.toFloat()), radii, Path.Direction.CW)
            canvas.clipPath(path)
        }

        super.onDraw(canvas)
    }
    // endregion

    final override fun setWillNotDraw(willNotDraw: Boolean) {
        // Marked final so the call from init can never dispatch to a subclass override before that
        // subclass is initialised.
        super.setWillNotDraw(willNotDraw)
    }
}
