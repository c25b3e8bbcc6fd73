/*
 * Inflates a fixed empty-state layout into itself and exposes setters for its title, message and
 * image.
 */
package drataren.workmates.shared.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes

import drataren.workmates.R

class EmptyWidgetView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val txtEmptyTitle: TextView
    private val txtEmptyText: TextView
    private val imgEmpty: ImageView

    init {
        // Passing this as the root attaches the inflated views as children, so the lookups below
        // can find them.
        LayoutInflater.from(context).inflate(R.layout.view_empty_widget, this)
        txtEmptyTitle = findViewById(R.id.txtEmptyTitle)
        txtEmptyText = findViewById(R.id.txtEmptyText)
        imgEmpty = findViewById(R.id.imgEmpty)
    }

    fun setText(text: String) {
        txtEmptyText.text = text
    }

    fun setTitle(text: String) {
        txtEmptyTitle.text = text
    }

    fun setImageResource(@DrawableRes resId: Int) {
        imgEmpty.setImageResource(resId)
    }
}
