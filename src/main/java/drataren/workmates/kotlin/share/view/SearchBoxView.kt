/*
 * Wraps an inflated search field with a clear button. Every edit shows or hides the clear button
 * depending on whether the field holds text. The delayed callback of DelayTextChangedWatcher
 * forwards the text to the action set through setSearchAction, and with no action set the text is
 * dropped. Tapping clear sets the text to null and hides the button.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.listener.DelayTextChangedWatcher
import drataren.workmates.shared.utilities.StringHelper

class SearchBoxView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    // region VARIABLES
    private val edtSearch: EditText
    private val btnClear: ImageView
    /**
     * Declared with in-variance so that an action accepting a wider type than String? can also be
     * passed.
     */
    private var searchAction: IAction1<in String?>? = null
    // endregion

    // region INITIAL
    init {
        LayoutInflater.from(context).inflate(R.layout.view_search_box, this)
        edtSearch = findViewById(R.id.edtSearch)
        btnClear = findViewById(R.id.btnClear)

        btnClear.setOnClickListener {
            // Setting the text is itself an edit, so this also runs the text watcher below.
            edtSearch.setText(null)
            ShareHelper.invisibleView(btnClear, false)
        }

        edtSearch.addTextChangedListener(object : DelayTextChangedWatcher() {
            override fun onAfterChanged(s: Editable?) {
                val value = s ?. toString()
                // The clear button is visible only while the field holds non-empty text.
                ShareHelper.invisibleView(btnClear, !StringHelper.isEmpty(value))
            }

            override fun onDelayChanged(text: String?) {
                // This does nothing until setSearchAction has been called.
                searchAction ?.call(text)
            }
        })
    }
    // endregion

    // region METHODS
    fun setHintText(value: String) {
        edtSearch.setHint(value)
    }

    fun setSearchAction(action: IAction1<in String?>) {
        this.searchAction = action
    }
    // endregion
}
