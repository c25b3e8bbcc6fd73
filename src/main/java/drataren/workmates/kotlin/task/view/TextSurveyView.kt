/*
 * A free-text answer field that inflates view_survey_text and saves what the user types. bindData
 * fills the EditText from the stored text answer. It then sets either a single-line mode with a
 * 250-character limit and a visible counter, or a multi-line mode of up to five lines, and
 * attaches a delayed watcher. The watcher refreshes the counter on every change and, once typing
 * pauses for the delay, saves the text through UpdateAnswerAction.
 */
package drataren.workmates.kotlin.task.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.task.action.UpdateAnswerAction
import drataren.workmates.kotlin.task.model.SurveyAnswerModel
import drataren.workmates.kotlin.task.model.SurveyFieldUIModel
import drataren.workmates.shared.listener.DelayTextChangedWatcher

class TextSurveyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
)  : RelativeLayout(context, attrs) {
    private val edtText: EditText
    private val txtCount: TextView
    private val maxLength = 250
    /**
     * A single shared filter instance, so bindData can find it by identity and remove it when
     * switching modes.
     */
    private val lengthFilter = InputFilter.LengthFilter(maxLength)
    private var textWatcher: DelayTextChangedWatcher? = null

    private var isSingle = false
    private var uiModel: SurveyFieldUIModel? = null
    private var value: String? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_survey_text, this)
        edtText = view.findViewById(R.id.edtText)
        txtCount = view.findViewById(R.id.txtCount)
    }

    /**
     * Writes the length over the limit, for example "12/250", and does nothing in multi-line mode,
     * where the counter is hidden.
     */
    private fun updateCount() {
        if (!isSingle) {
            return
        }

        val length = edtText.text.length.toString() + "/" + maxLength
        txtCount.text = length
    }

    fun bindData(model: SurveyFieldUIModel, single: Boolean) {
        uiModel = model
        isSingle = single
        // The old watcher is removed before setText, so filling in the stored answer does not
        // trigger a save; each bind then attaches one new watcher.
        textWatcher?.let { edtText.removeTextChangedListener(it) }
        edtText.setText(model.answer?.text)
        edtText.maxLines = if (single) 1 else 5
        ShareHelper.visibleView(txtCount, single)
        if (single) {
            edtText.setSingleLine(true)
            // Drops any earlier copy of the length filter before appending it, so rebinding does
            // not stack duplicates while other filters are kept.
            val inputFilters = edtText.filters.filter { it !== lengthFilter }.toTypedArray()
            val newInputFilters = arrayOfNulls<InputFilter>(inputFilters.size + 1)
            System.arraycopy(inputFilters, 0, newInputFilters, 0, inputFilters.size)
            newInputFilters[inputFilters.size] = lengthFilter
            edtText.filters = newInputFilters
            updateCount()
        } else {
            edtText.setSingleLine(false)
            edtText.maxLines = 5
            edtText.filters = edtText.filters.filter { it !== lengthFilter }.toTypedArray()
        }

        val watcher = object : DelayTextChangedWatcher(300) {
            override fun onDelayChanged(text: String?) {
                val surveyKey = uiModel?.surveyKey
                val name = uiModel?.field?.fieldName
                if (surveyKey != null && name != null) {
                    // Empty text is saved as null, which clears the answer.
                    value = if (text.isNullOrEmpty()) null else text
                    val answerModel = SurveyAnswerModel(text = value)
                    UpdateAnswerAction(surveyKey, name, answerModel).start()
                }
            }

            override fun onAfterChanged(s: Editable?) {
                updateCount()
            }
        }
        textWatcher = watcher
        edtText.addTextChangedListener(watcher)
    }
}
