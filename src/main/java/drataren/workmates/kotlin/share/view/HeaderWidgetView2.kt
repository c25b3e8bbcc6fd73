/*
 * Shows a small widget header with an icon, a title and a "more" icon. It inflates its layout,
 * then reads an optional title from XML attributes, and its setters let the host change the icon,
 * the title, the colors and whether the "more" icon is visible.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper

class HeaderWidgetView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    // The layout must be inflated before the child views below are looked up.
    init {
        LayoutInflater.from(context).inflate(R.layout.view_widget_header_2, this)
    }

    private val txtTitle: TextView = findViewById(R.id.txtTitle)
    private val imgMore: ImageView = findViewById(R.id.imgMore)
    private val imgIcon: ImageView = findViewById(R.id.imgIcon)

    init {
        if (attrs != null) {
            // Without attrs nothing is read and the title keeps the layout's text. The TypedArray
            // is recycled right after the single read, since it must not be used after it is
            // returned.
            val array = context.obtainStyledAttributes(attrs, R.styleable.HeaderWidgetView2)
            txtTitle.text = array.getString(R.styleable.HeaderWidgetView2_title)
            array.recycle()
        }
    }

    fun setIcon(resIcon: Int) {
        imgIcon.setImageResource(resIcon)
    }

    fun setTitle(text: String?) {
        txtTitle.text = text
    }

    /**
     * Tints the title and the more icon but not imgIcon, which is tinted separately through
     * setIconTintColor.
     */
    fun changeColor(color: Int) {
        txtTitle.setTextColor(color)
        imgMore.setColorFilter(color)
    }

    fun showMore(value: Boolean) {
        ShareHelper.visibleView(imgMore, value)
    }

    fun setIconTintColor(color: Int) {
        imgIcon.setColorFilter(color)
    }
}
