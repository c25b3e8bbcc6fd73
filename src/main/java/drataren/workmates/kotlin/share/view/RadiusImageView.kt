/*
 * Clips an ImageView to a rectangle whose four corners can each be rounded, then draws the image
 * inside that clip. The setters only store the radii. The clip path is rebuilt from the current
 * width and height on every onDraw, and since no setter invalidates the view, a new radius shows
 * at the next redraw.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

class RadiusImageView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) : ImageView(context, attr) {

    private val path: Path = Path()
    private var tlRadius: Float = 0F
    private var trRadius: Float = 0F
    private var blRadius: Float = 0F
    private var brRadius: Float = 0F

    override fun onDraw(canvas: Canvas) {

        if (tlRadius > 0 || trRadius > 0 || blRadius > 0 || brRadius > 0) {
            // Path.addRoundRect reads four x/y pairs in the order top-left, top-right,
            // bottom-right, bottom-left, so bottom-right goes to indices 4–5 and bottom-left to
            // 6–7. For example, setRadius(8f, 8f, 0f, 0f) gives [8,8,8,8,0,0,0,0]. A radius of
            // zero or less stays 0 and leaves a square corner.
            val radii = FloatArray(8)

            if (tlRadius > 0) {
                radii[0] = tlRadius
                radii[1] = tlRadius
            }

            if (trRadius > 0) {
                radii[2] = trRadius
                radii[3] = trRadius
            }

            if (blRadius > 0) {
                radii[6] = blRadius
                radii[7] = blRadius
            }

            if (brRadius > 0) {
                radii[4] = brRadius
                radii[5] = brRadius
            }

            path.reset()
            path.addRoundRect(RectF(0F, 0F, width.toFloat(), height.toFloat()), radii, Path.Direction.CW)
            canvas.clipPath(path)
        }

        super.onDraw(canvas)
    }

    fun setRadius(radius: Float) {
        tlRadius = radius
        trRadius = radius
        blRadius = radius
        brRadius = radius
    }

    fun setRadius(topLeft: Float, topRight: Float,
                  bottomLeft: Float, bottomRight: Float) {
        tlRadius = topLeft
        trRadius = topRight
        blRadius = bottomLeft
        brRadius = bottomRight
    }
}
