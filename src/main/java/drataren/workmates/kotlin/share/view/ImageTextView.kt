/*
 * Image view that paints one line of text over its image after the normal image drawing, using an
 * offset and paint set by the two setters; new values show on the next draw pass.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ImageView

class ImageTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    private val textPaint = Paint()
    private var spaceX = 0f
    private var spaceY = 0f
    private var text = ""

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (text.isNotEmpty()) {
            canvas.drawText(text, spaceX, spaceY, textPaint)
        }
    }

    /**
     * Offsets are multiplied by ratio, e.g. setValues(10f, 20f, 1.5f) stores 15 and 30; the y
     * offset is the text baseline.
     */
    fun setValues(sx: Float, sy: Float, ratio: Float = 1f) {
        this.spaceX = sx * ratio
        this.spaceY = sy * ratio
    }

    fun setText(text: String, textColor: Int, textSize: Float) {
        this.text = text
        textPaint.color = textColor
        textPaint.textSize = textSize
    }
}
