/*
 * Inflates a row holding an icon and a text label. The icon comes from the att_icon layout
 * attribute, and the text is set in code through setText.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import drataren.workmates.R

class SelectionBoxView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    // region VARIABLES
    private val imgIcon: ImageView
    private val txtText: TextView
    // endregion

    // region INITIAL
    init {
        LayoutInflater.from(context).inflate(R.layout.view_selection_box, this)
        imgIcon = findViewById(R.id.imgIcon)
        txtText = findViewById(R.id.txtText)

        if(attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.SelectionBoxView)

            // A missing attribute yields 0, which setImageResource treats as no image.
            val iconId = array.getResourceId(R.styleable.SelectionBoxView_att_icon, 0)
            imgIcon.setImageResource(iconId)

            // A TypedArray is a shared, reused object and must be recycled once read.
            array.recycle()
        }
    }
    // endregion

    // region METHODS
    fun setText(text: String) {
        txtText.text = text
    }
    // endregion
}
