package drataren.workmates.kotlin.portal.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.workmates.R
import drataren.workmates.kotlin.portal.model.PortalUIModel

/**
 * One row per portal link; PortalViewHolder binds it and opens the link on tap.
 */
class PortalAdapter : DetectRecyclerAdapter<PortalUIModel, PortalViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PortalViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_portal_item, parent, false)
        return PortalViewHolder(view)
    }
}
