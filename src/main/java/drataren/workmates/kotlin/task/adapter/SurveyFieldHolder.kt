/*
 * Binds one survey field row: its label, bold text for sections, a required marker, a check when
 * answered, and a drop-down arrow whose angle and background show whether the section is
 * collapsed. bindData stores the item in model, so the row click set once in init always reports
 * the item currently bound.
 */
package drataren.workmates.kotlin.task.adapter

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.task.model.FieldType
import drataren.workmates.kotlin.task.model.SurveyFieldUIModel

class SurveyFieldHolder(itemView: View, private var collapseAction: IAction1<String?>?, private var selectedAction: IAction1<in SurveyFieldUIModel?>?) : RecyclerView.ViewHolder(itemView) {
  private val txtText: TextView = itemView.findViewById(R.id.txtText)
  private val imgCheck: ImageView = itemView.findViewById(R.id.imgCheck)
  private val separateView: View = itemView.findViewById(R.id.separateView)
  private val txtRequired: TextView = itemView.findViewById(R.id.txtRequired)
  private val imgDropDown: ImageView = itemView.findViewById(R.id.imgDropDown)
  private var model: SurveyFieldUIModel? = null

  init {
    itemView.setOnClickListener { selectedAction?.call(model) }
  }

  fun bindData(item: SurveyFieldUIModel, collapsedIds: ArrayList<String>) {
    model = item

    val field = item.field
    val inSection = item.isInSection
    val isCollapsed = collapsedIds.contains(field.id)
    val isSection = field.fieldType == FieldType.Section

    txtText.typeface = if (isSection) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    // Non-required fields clear the text, so a recycled row does not keep an earlier marker.
    txtRequired.text = if (!item.field.isRequired) null else String.format("(%s)", ShareHelper.getString(itemView, R.string.required))
    ShareHelper.visibleView(imgDropDown, isSection, inSection)
    ShareHelper.visibleView(imgCheck, item.answer != null)
    ShareHelper.invisibleView(separateView, !isSection)
    // Collapsed arrows sit at 0 degrees and expanded ones at 90.
    imgDropDown.rotation = if (isCollapsed) 0f else 90f

    if (isSection && isCollapsed) itemView.setBackgroundResource(R.drawable.gray_border_bottom)
    else itemView.setBackgroundColor(ShareHelper.getColor(itemView.context, R.color.background_sub_color))

    // This is set on every bind, so the listener captures this item's id and type, not those of a
    // row the holder showed before.
    imgDropDown.setOnClickListener {
      if (!isSection) return@setOnClickListener
      collapseAction?.call(field.id)
    }
    txtText.text = field.fieldLabel
  }
}
