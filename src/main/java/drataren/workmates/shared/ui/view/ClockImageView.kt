/*
 * Draws the image, then a filled pie wedge over it in the time-clock color, starting at the top
 * and sweeping clockwise by the stored angle.
 */
package drataren.workmates.shared.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper

class ClockImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {

    private val paint = Paint()
    private val rect = RectF()
    private var angle: Float = 0.0f

    init {
        paint.isAntiAlias = true
        // SRC_IN keeps the wedge only where pixels already drawn are non-transparent, so the wedge
        // takes the image's shape.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        paint.color = ShareHelper.getColor(context, R.color.time_clock_color)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        rect.set(0.0f, 0.0f, width.toFloat(), height.toFloat())
        // A start of -90 degrees is straight up. Passing true for useCenter closes the arc through
        // the center to form a wedge.
        canvas.drawArc(rect, -90.0f, angle, true, paint)
    }

    fun setAngle(value: Float) {
        // Kotlin's % keeps the sign, so 450 becomes 90 and -30 stays -30, which sweeps
        // counter-clockwise. Exactly 360 becomes 0 and draws no wedge.
        angle = value % 360
        invalidate()
    }
}
