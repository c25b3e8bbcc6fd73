/*
 * Inflates a menu item with a label and a number badge, reading the label text and badge
 * visibility from XML attributes. showIndicator switches the label color and badge background
 * between selected and unselected styles, then stores the state for drawing. When selected, onDraw
 * strokes a small triangle at the bottom center and then clears the same path with a CLEAR fill.
 * This leaves a transparent notch edged by the outer half of the stroke. The software layer gives
 * the view an offscreen bitmap, so CLEAR erases this view's pixels.
 */
package drataren.workmates.shared.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.utilities.UIHelper

class MenuIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val paint = Paint()
    private val path = Path()

    private var indicatorSize: Float = 0.0f
    private var selectMenu: Boolean = false

    private val txtNumber: TextView
    private val txtText: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_indicator_menu, this)

        txtNumber = findViewById(R.id.txtNumber)
        txtText = findViewById(R.id.txtText)

        // Attributes are read only when the view is inflated from XML; an instance built in code
        // keeps the layout's defaults.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MenuIndicatorView)
            val showNumber = typedArray.getBoolean(R.styleable.MenuIndicatorView_att_show_number, false)
            val text = typedArray.getString(R.styleable.MenuIndicatorView_att_text)

            txtText.text = text

            ShareHelper.visibleView(txtNumber, showNumber)
            // Recycling returns the TypedArray to the system, so it must not be read after this
            // line.
            typedArray.recycle()
        }

        paint.isAntiAlias = true
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        // The 12 dp value, converted to pixels, is the triangle's base width, and its height is
        // half of that.
        indicatorSize = UIHelper.convertDpToPx(resources, INDICATOR_SIZE_DP)
        paint.strokeWidth = UIHelper.convertDpToPx(resources, 2.0f)
        paint.color = UIHelper.getColor(context,R.color.background_login_button_press_color)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if(!selectMenu) return
        // For example, with width 200, height 48 and indicatorSize 36 px, the triangle runs from
        // (82,48) up to (100,30) and down to (118,48).
        val middlePoint: Float = width * 0.5f
        val bottom:Float = height.toFloat()
        val pathSize:Float = indicatorSize * 0.5f
        path.reset()
        path.moveTo(middlePoint - pathSize, bottom)
        path.lineTo(middlePoint, bottom - pathSize)
        path.lineTo(middlePoint + pathSize, bottom)
        path.lineTo(middlePoint - pathSize, bottom)
        path.close()

        // The stroke must come before the clearing fill. In the reverse order, the outline would
        // be drawn over the cleared area and no notch would appear.
        paint.style = Paint.Style.STROKE
        paint.xfermode =  null
        canvas.drawPath(path, paint)

        //clear path
        paint.xfermode =  PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        paint.style = Paint.Style.FILL
        canvas.drawPath(path, paint)
    }


    fun setNumber(number:Int) {
        // The number is shown as a plain decimal, with no cap or formatting.
        txtNumber.text = "$number"
    }

    fun showIndicator(value: Boolean) {
        val res = if(value) R.drawable.bg_indicator_blue else R.drawable.bg_indicator_gray
        val color = if(value) R.color.colorPrimary else R.color.text_primary_color
        txtText.setTextColor(ShareHelper.getColor(context, color))
        txtNumber.setBackgroundResource(res)
        selectMenu = value
        // invalidate schedules a redraw, so onDraw sees the new selectMenu value.
        invalidate()
    }

    companion object {
        private const val INDICATOR_SIZE_DP: Float = 12.0f
    }
}
