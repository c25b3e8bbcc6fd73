/*
 * Colour swatch that paints its own background and can show a check image, inflated from
 * view_selected_color. setBGColor records the colour so callers can read it back from
 * selectedColor. The check's visibility and tint are set separately.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper

class ColorView(context: Context, attrs: AttributeSet? = null): FrameLayout(context, attrs){

    /**
     * Stays 0 until setBGColor is called, the only code that writes it.
     */
    var selectedColor = 0
        private set

    private val imgCheck: ImageView

    init{
        LayoutInflater.from(context).inflate(R.layout.view_selected_color, this)

        imgCheck = findViewById(R.id.imgCheck)
    }

    fun showSelected(show: Boolean){
        ShareHelper.visibleView(imgCheck, show)
    }

    fun setBGColor(color: Int){
        selectedColor = color
        setBackgroundColor(color)
    }

    fun changeTintColor(color: Int){
        imgCheck.setColorFilter(color)
    }
}
