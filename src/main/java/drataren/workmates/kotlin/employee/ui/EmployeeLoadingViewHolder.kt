/*
 * A placeholder row holder: binding starts the animation when the row view is a LoadingLayout, and
 * leaves any other view as it is.
 */
package drataren.workmates.kotlin.employee.ui

import android.view.View

import drataren.android.framework.common.PagingViewHolder
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.shared.ui.view.LoadingLayout

class EmployeeLoadingViewHolder(itemView: View) : PagingViewHolder<EmployeeUIModel>(itemView) {
    override fun bindData(model: EmployeeUIModel) {
        val loadingLayout = itemView as? LoadingLayout ?: return
        loadingLayout.toggleAnimation(true)
    }
}
