/*
 * Provides a compound account row that inflates its own layout. It shows a main text, a subtext
 * taken from the XML attribute, and a pending icon that runs a caller-supplied action when tapped.
 */
package drataren.workmates.setting.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import drataren.android.framework.function.IAction0
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper

class AccountItemView : LinearLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Inflating with this view as the root attaches the layout's children directly to it.
        LayoutInflater.from(context).inflate(R.layout.view_account_item, this@AccountItemView)
        // Views are looked up only after the layout has been inflated
        imgPending = findViewById(R.id.imgPending)
        txtSubText = findViewById(R.id.txtSubText)
        txtText = findViewById(R.id.txtText)
        // The styled att_text attribute fills the subtext, not the main text; the TypedArray must
        // be recycled after reading.
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.AccountItemView)
            txtSubText.text = array.getString(R.styleable.AccountItemView_att_text)
            array.recycle()
        }

        // Taps do nothing until setPendingAction has been called.
        imgPending.setOnClickListener {
            pendingAction?.call()
        }
    }

    private var pendingAction: IAction0? = null
    private val imgPending: ImageView
    private val txtSubText: TextView
    private val txtText: TextView

    /**
     * Enabling or disabling affects only the main text view, not the whole row.
     */
    fun enableView(value: Boolean) = ShareHelper.enableView(txtText, value)

    fun showPending(isShow: Boolean) = ShareHelper.visibleView(imgPending, isShow)

    fun setAccountText(text: String?) {
        txtText.text = text
    }

    fun setPendingAction(action: IAction0) {
        pendingAction = action
    }
}
