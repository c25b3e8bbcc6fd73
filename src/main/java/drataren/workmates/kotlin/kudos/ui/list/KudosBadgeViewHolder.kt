/*
 * Shows one kudos badge: its name, plus an image loaded through KudosHelper, with a loading
 * indicator shown until the load callback fires. Taps pass this holder and its bound model up, and
 * showSelected swaps the frame drawable.
 */
package drataren.workmates.kotlin.kudos.ui.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.common.RecyclerViewHolder
import drataren.android.framework.function.IAction2
import drataren.workmates.R
import drataren.workmates.kotlin.kudos.model.KudosBadgeItem
import drataren.workmates.kotlin.kudos.store.KudosHelper
import drataren.workmates.shared.ui.LoadingIndicator

class KudosBadgeViewHolder(itemView: View, selectAction: IAction2<KudosBadgeViewHolder?, KudosBadgeItem?>) :
    RecyclerViewHolder<KudosBadgeItem>(itemView) {
    private val imgBadge = itemView.findViewById<ImageView>(R.id.imgBadge)
    private val txtBadgeName = itemView.findViewById<TextView>(R.id.txtBadgeName)
    private val loadingIndicator = itemView.findViewById<LoadingIndicator>(R.id.loadingIndicator)

    init {
        itemView.setOnClickListener {
            selectAction.call(this, model)
        }
    }

    override fun bindData(model: KudosBadgeItem) {
        txtBadgeName.text = model.name
        // The old image is cleared first so a recycled row does not show the previous badge while
        // loading.
        imgBadge.setImageDrawable(null)
        loadingIndicator.showIndicator()

        KudosHelper.loadKudosBadgeImage(imgBadge, model) { _, _ ->
            loadingIndicator.hideIndicator()
        }
    }

    fun showSelected(selectedId: String?): Boolean {
        // This is plain equality on nullable ids, so a null selectedId also counts as a match when
        // the bound model or its id is null.
        val isSelected = (selectedId == model?.id)

        itemView.setBackgroundResource(
            if (isSelected) R.drawable.bg_selected_badge else R.drawable.bg_unselected_badge
        )

        return isSelected
    }
}
