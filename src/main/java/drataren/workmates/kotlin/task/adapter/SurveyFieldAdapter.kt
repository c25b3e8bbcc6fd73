/*
 * Shows survey field rows in a RecyclerView and lets section rows hide or show the rows that
 * belong to them. originItems keeps the full list and items the visible one, and each toggle
 * rebuilds items from originItems. The select action is handed to holders when they are created,
 * so setSelectAction must run before rows are first laid out, or those holders get null.
 */
package drataren.workmates.kotlin.task.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.task.model.SurveyFieldUIModel

class SurveyFieldAdapter : RecyclerView.Adapter<SurveyFieldHolder>() {
  private var selectedAction: IAction1<in SurveyFieldUIModel?>? = null
  private var collapsedIds: ArrayList<String> = arrayListOf()
  private var items: ArrayList<SurveyFieldUIModel> = arrayListOf()
  private var originItems: ArrayList<SurveyFieldUIModel> = arrayListOf()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SurveyFieldHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.view_survey_item_filter, parent, false)
    return SurveyFieldHolder(view, object : IAction1<String?> {
      override fun call(id: String?) {
        updateCollapsed(id)
      }
    }, selectedAction)
  }

  override fun onBindViewHolder(holder: SurveyFieldHolder, position: Int) = holder.bindData(items[position], collapsedIds)

  override fun getItemCount(): Int = items.size

  // Toggles the section's collapsed state and hides the fields of collapsed sections
  private fun updateCollapsed(id: String?) {
    if (id == null) return

    val filteredItems = arrayListOf<SurveyFieldUIModel>()
    // A second tap on the same section removes its id, so rows with that sectionId come back; for
    // example, collapsedIds [A] becomes [] and all rows return.
    if (collapsedIds.contains(id)) collapsedIds.remove(id)
    else collapsedIds.add(id)

    originItems.forEach { model -> if (!collapsedIds.contains(model.sectionId)) filteredItems.add(model) }
    items = filteredItems
    notifyDataSetChanged()
  }

  fun setDataSource(data: List<SurveyFieldUIModel>) {
    collapsedIds.clear()
    items = ArrayList(data)
    originItems = ArrayList(data)
    notifyDataSetChanged()
  }

  fun setSelectAction(action: IAction1<in SurveyFieldUIModel?>) {
    selectedAction = action
  }
}
