/*
 * Shows a numeric scale from the field's minValue to maxValue as a row of equal-width text cells
 * and lets the user pick one. bindData rebuilds the cells and, if the saved scale answer matches a
 * cell, highlights it through updateUI without saving. A tap also calls updateUI, which repaints
 * the filled range and sends the new value through UpdateAnswerAction. Both methods share uiModel
 * and value, so taps save nothing until bindData has run.
 */
package drataren.workmates.kotlin.task.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.task.action.UpdateAnswerAction
import drataren.workmates.kotlin.task.model.SurveyAnswerModel
import drataren.workmates.kotlin.task.model.SurveyFieldUIModel

@SuppressLint("SetTextI18n")
class ScaleRatingView  @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
)  : LinearLayout(context, attrs) {
    private var uiModel: SurveyFieldUIModel? = null
    private var value: Int? = null

    /**
     * Paints cells 0 to position as one filled bar. If only the first cell is chosen it gets the
     * rounded shape; otherwise the first cell gets a start cap, the cells between get the primary
     * color and the chosen cell gets an end cap. For example, picking the third cell gives start,
     * middle, end, and every later cell returns to header-colored text with no background. isSaved
     * is false when restoring a stored answer, so that answer is not sent again.
     */
    private fun updateUI(view: View, isSaved: Boolean = true) {
        val position = indexOfChild(view)
        // A view that is not a child of this layout is ignored.
        if (position < 0) {
            return
        }

        val textColor = ShareHelper.getColor(context, R.color.text_header_color)
        val white = ShareHelper.getColor(context, R.color.white)
        // The tag holds the scale number set in bindData, so value becomes the chosen number
        // rather than the child index.
        value = view.tag as? Int
        for (index in 0 until childCount) {
            val textView = getChildAt(index) as? TextView ?: continue
            textView.setTextColor(white)
            if (index == 0) {
                if (position == 0) {
                    textView.setBackgroundResource(R.drawable.bg_selected_round)
                }
                else {
                    textView.setBackgroundResource(R.drawable.bg_selected_start)
                }
            }
            else if (index < position) {
                textView.setBackgroundColor(ShareHelper.getColor(context, R.color.colorPrimary))
            }
            else if (index == position) {
                textView.setBackgroundResource(R.drawable.bg_selected_end)
            }
            else {
                textView.setTextColor(textColor)
                textView.setBackgroundResource(0)
            }
        }

        if (isSaved) {
            val surveyKey = uiModel?.surveyKey
            val name = uiModel?.field?.fieldName
            if (surveyKey != null && name != null) {
                val answerModel = SurveyAnswerModel(scale = value)
                UpdateAnswerAction(surveyKey, name, answerModel).start()
            }
        }
    }

    fun bindData(model: SurveyFieldUIModel) {
        value = model.answer?.scale
        uiModel = model
        removeAllViews()
        val textColor = ShareHelper.getColor(context, R.color.text_header_color)
        val from = model.field.minValue
        val to = model.field.maxValue
        var selectedView: TextView? = null

        // The range is inclusive: min 1 and max 5 make five cells, and a min above the max makes
        // no cells.
        for (number in from..to) {
            val item = TextView(context)
            val layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
            item.tag = number
            item.textSize = 16f
            item.setTextColor(textColor)
            item.layoutParams = layoutParams
            item.gravity = Gravity.CENTER
            if (value != null && value == number) {
                selectedView = item
            }

            item.setOnClickListener { updateUI(it) }
            item.textAlignment = TEXT_ALIGNMENT_CENTER
            item.text = number.toString()
            addView(item)
        }

        // The weight sum equals the cell count, so each cell with weight 1 gets an equal share of
        // the width.
        weightSum = childCount.toFloat()
        if (selectedView != null) {
            updateUI(selectedView, false)
        }
    }
}
