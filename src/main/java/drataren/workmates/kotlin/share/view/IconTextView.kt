/*
 * Compound row view that inflates an icon, a text label and a trailing "more" image, then applies
 * XML attributes for text, boldness, icon, tint and the more image's visibility. After
 * construction, the setters change the icon, the text and its line limit directly on the inflated
 * children.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper

class IconTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val imgMore: ImageView
    private val imgIcon: ImageView
    private val txtText: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_icon_text, this)

        imgMore = findViewById(R.id.imgMore)
        imgIcon = findViewById(R.id.imgIcon)
        txtText = findViewById(R.id.txtText)

        // Attributes are read only when the view comes from XML; when built in code, the children
        // keep their layout defaults.
        attrs?.let {
            val arrAtt = R.styleable.IconTextView
            val typedArray = context.obtainStyledAttributes(attrs, arrAtt, 0, 0)
            val showMore = typedArray.getBoolean(R.styleable.IconTextView_att_show_more, false)
            // The text is bold unless this attribute is set to false.
            val textStyle = typedArray.getBoolean(R.styleable.IconTextView_att_text_style, true)
            val iconColor = typedArray.getColor(R.styleable.IconTextView_att_icon_color, 0)
            val iconValue = typedArray.getResourceId(R.styleable.IconTextView_att_icon, 0)

            txtText.typeface = if (textStyle) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            txtText.text = typedArray.getString(R.styleable.IconTextView_att_text)

            // Zero is the absent value for both the colour and the resource, so an unset attribute
            // leaves the layout's icon and tint untouched.
            if (iconColor != 0) {
                imgIcon.setColorFilter(iconColor)
            }

            if (iconValue != 0) {
                imgIcon.setImageResource(iconValue)
            }

            ShareHelper.visibleView(imgMore, showMore)

            // The typed array must be recycled after the last read from it.
            typedArray.recycle()
        }
    }

    fun setIcon(resId: Int) {
        imgIcon.setImageResource(resId)
    }

    fun setText(text: String?) {
        txtText.text = text
    }

    fun setMaxLines(value: Int, truncateAt: TextUtils.TruncateAt) {
        txtText.maxLines = value
        txtText.ellipsize = truncateAt
    }
}
