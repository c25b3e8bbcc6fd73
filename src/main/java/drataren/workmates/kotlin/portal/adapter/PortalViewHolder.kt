/*
 * Recycler row holder for portals. It hands all view lookup, click handling and binding to one
 * PortalHolder built per item view.
 */
package drataren.workmates.kotlin.portal.adapter

import android.view.View
import drataren.android.framework.common.RecyclerViewHolder
import drataren.workmates.kotlin.portal.model.PortalUIModel
import drataren.workmates.kotlin.portal.ui.PortalHolder

class PortalViewHolder(itemView: View) :
    RecyclerViewHolder<PortalUIModel>(itemView) {
    private val holder = PortalHolder(itemView)

    override fun bindData(model: PortalUIModel) {
        holder.bindData(model)
    }
}
