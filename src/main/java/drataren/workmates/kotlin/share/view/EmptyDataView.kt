/*
 * Shows an empty-state block with a title, body text and either a small icon or a larger image.
 * The two picture setters make the icon and the image mutually exclusive, and the title hides
 * itself when given empty or null text.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper

class EmptyDataView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val txtEmptyTitle: TextView
    private val txtEmptyText: TextView
    private val imgEmpty: ImageView
    private val imgIcon: ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.empty_data_view, this)
        txtEmptyTitle = findViewById(R.id.txtEmptyTitle)
        txtEmptyText = findViewById(R.id.txtEmptyText)
        imgEmpty = findViewById(R.id.imgEmpty)
        imgIcon = findViewById(R.id.imgIcon)
    }

    /**
     * The picture setter called last decides which of the two views is visible.
     */
    fun setEmptyIcon(resId: Int) {
        imgIcon.setImageResource(resId)
        ShareHelper.visibleView(imgIcon, true)
        ShareHelper.visibleView(imgEmpty, false)
    }

    fun setEmptyImage(resId: Int) {
        imgEmpty.setImageResource(resId)
        ShareHelper.visibleView(imgEmpty, true)
        ShareHelper.visibleView(imgIcon, false)
    }

    /**
     * Unlike the title, the body text view is never hidden here, even for an empty string.
     */
    fun setEmptyText(text: String) {
        txtEmptyText.text = text
    }

    fun setEmptyTitle(text: String?) {
        txtEmptyTitle.text = text
        ShareHelper.visibleView(txtEmptyTitle, StringHelper.isEmpty(text).not())
    }
}
