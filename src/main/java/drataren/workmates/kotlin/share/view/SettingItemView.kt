/*
 * Builds a settings row with a title, an optional subtitle, an optional separator line and a
 * switch. Layout attributes set the texts and the separator once, at inflation. The switch
 * listener forwards each change to the action from setCheckedAction. When isSilenceChecked is set,
 * that single change is swallowed and the flag is cleared instead. Because setChecked changes the
 * switch, it also reaches checkedAction.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.switchmaterial.SwitchMaterial
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.utilities.StringHelper

class SettingItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    // region VARIABLES
    private val separateLineView: View
    private val switchView: SwitchMaterial
    private val txtSubText: TextView
    private val txtText: TextView
    private var checkedAction: IAction1<in Boolean>? = null
    private var isSilenceChecked: Boolean = false
    // endregion

    // region INITIAL
    init {
        LayoutInflater.from(context).inflate(R.layout.view_setting_item, this)
        separateLineView = findViewById(R.id.separateLineView)
        switchView = findViewById(R.id.switchView)
        txtSubText = findViewById(R.id.txtSubText)
        txtText = findViewById(R.id.txtText)

        if(attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView)

            // The separator stays hidden when the attribute is absent.
            val hasSeparateLine = array.getBoolean(R.styleable.SettingItemView_separate_line, false)

            val subText = array.getString(R.styleable.SettingItemView_att_sub_text)
            txtSubText.text = subText

            ShareHelper.visibleView(separateLineView, hasSeparateLine)
            // The subtitle is hidden when it is absent or empty.
            ShareHelper.visibleView(txtSubText, !StringHelper.isEmpty(subText))

            val text = array.getString(R.styleable.SettingItemView_att_text)
            txtText.text = text

            array.recycle()
        }

        switchView.setOnCheckedChangeListener { _, isChecked ->
            if(isSilenceChecked) {
                isSilenceChecked = false
                return@setOnCheckedChangeListener
            }

            // With no action set, the change is ignored.
            checkedAction ?.call(isChecked)
        }
    }
    // endregion

    // region METHODS
    fun isChecked() : Boolean {
        return switchView.isChecked
    }

    fun setText(value: String) {
        txtText.text = value
    }

    fun setChecked(value: Boolean) {
        // A programmatic change fires the listener too, whenever the new value differs from the
        // current one.
        switchView.isChecked = value
    }

    fun enableChecked(value: Boolean) {
        // This blocks only taps on the switch; setChecked still changes its state.
        switchView.isClickable = value
    }

    fun showSeparateLine(value: Boolean) {
        ShareHelper.visibleView(separateLineView, value)
    }

    fun setCheckedAction(action: IAction1<in Boolean>) {
        checkedAction = action
    }

    // endregion
}
